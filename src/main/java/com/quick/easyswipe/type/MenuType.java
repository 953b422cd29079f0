/*
 * Names the menu kinds that a panel's menu list can hold.
 */
package com.quick.easyswipe.type;

public class MenuType {
    public enum MenuItem {
        MENU_TOOLS, MENU_FAVORITE, MENU_RECENT, MENU_FUNCTION
    }
}
