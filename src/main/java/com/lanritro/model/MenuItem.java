/*
 * Holds one menu row's display values. Title and selected icon can be read back; icon and
 * creditVal are write-only here.
 */
package com.lanritro.model;

/**
 * One row of a side menu: title, icons and, for the passenger, the credit value.
 */
public class MenuItem {

    private String itemTitle;

    private int icon;

    private int iconSelected;

    /**
     * Held as text, not a number, and null unless setCreditVal is called.
     */
    private String creditVal;

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(int iconSelected) {
        this.iconSelected = iconSelected;
    }

    public void setCreditVal(String creditVal) {
        this.creditVal = creditVal;
    }
}
