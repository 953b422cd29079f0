/*
 * A holder for a ToolItem list that starts empty. The setter swaps in the caller's list by
 * reference, and the getter hands out the live list, so changes made through either show through.
 */
package com.quick.easyswipe.swipe;

import android.app.Application;

import java.util.ArrayList;

/**
 * Every tool this device offers, from swipe_tools_action_array.
 */
public class ToolsList {
    private Application application;
    private ArrayList<ToolItem> allSwipeTools = new ArrayList<>();

    public ToolsList(Application application) {
        this.application = application;
    }

    public ArrayList<ToolItem> getAllSwipeTools() {
        return allSwipeTools;
    }

    public void setAllSwipeTools(ArrayList<ToolItem> allSwipeTools) {
        this.allSwipeTools = allSwipeTools;
    }
}
