package com.pelvavex.Object;

/**
 * One lookup filter of the editor's filter list.
 */
public class FilterModel {
    // drawable name of the filter's thumbnail ("filter_<n>")
    public String Filter;
    /**
     * Selection state of this entry in its list; the class keeps no rule that only one is
     * selected.
     */
    public boolean isSelected;

    public FilterModel(String Filter, boolean isSelected) {
        this.Filter = Filter;
        this.isSelected = isSelected;
    }
}
