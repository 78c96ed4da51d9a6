package com.pelvavex.Object;

/**
 * One font of the text screen's font list.
 */
public class FontModel {
    // asset path of the font file, for Typeface.createFromAsset
    public String font;
    /**
     * Selection state of this entry in its list; the class keeps no rule that only one is
     * selected.
     */
    public boolean isSelected;

    public FontModel(String font, boolean isSelected) {
        this.font = font;
        this.isSelected = isSelected;
    }
}
