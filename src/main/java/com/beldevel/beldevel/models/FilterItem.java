/*
 * Holds one filter option as public fields, and isSelected reads the int flag sel.
 */
package com.beldevel.beldevel.models;

/**
 * 筛选选项模型类
 */
public class FilterItem {

    public String name;
    public int bid;
    public int sel;

    public String addfix;
    public String addfixcolor;

    public FilterItem() {
    }

    public FilterItem(String name, int bid, int sel, String addfix, String addfixcolor) {
        this.name = name;
        this.bid = bid;
        this.sel = sel;
        this.addfix = addfix;
        this.addfixcolor = addfixcolor;
    }

    public boolean isSelected() {
        // Only the value 1 counts as selected. 0, 2 and negative values all read as not selected.
        return sel == 1;
    }
}
