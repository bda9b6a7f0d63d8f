/*
 * Contract for a popup menu entry: an int title, an int icon and an action to run.
 */
package com.lorritix.autoapp.dataModel;

public interface PopupMenuBase {

    public int getItemTitle();

    public int getIcon();

    public void action();

}
