package com.pelvavex.Object;

/**
 * One frame of the editor's frame list.
 */
public class PixelModel {
    // image-loader URI of the frame picture (file://...)
    public String Pixel;
    /**
     * Selection state of this entry in its list; the class keeps no rule that only one is
     * selected.
     */
    public boolean isSelected;

    public PixelModel(String Pixel, boolean isSelected) {
        this.Pixel = Pixel;
        this.isSelected = isSelected;
    }
}
