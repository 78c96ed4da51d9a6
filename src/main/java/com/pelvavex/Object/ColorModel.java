package com.pelvavex.Object;

/**
 * One colour of the text screen's colour lists.
 */
public class ColorModel {
    // "#RRGGBB", for Color.parseColor
    public String color;
    /**
     * Selection state of this entry in its list; the class keeps no rule that only one is
     * selected.
     */
    public boolean isSelected;

    public ColorModel(String color, boolean isSelected) {
        this.color = color;
        this.isSelected = isSelected;
    }
}
