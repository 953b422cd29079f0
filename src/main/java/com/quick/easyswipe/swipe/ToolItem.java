/*
 * Quick-switch tool entry identified by its action string and marked as item type 2. Delete and
 * bulk insert go to the tool storage helper, and delete uses the action as its key.
 */
package com.quick.easyswipe.swipe;

import android.content.Context;

import com.quick.easyswipe.swipe.common.BaseItem;
import com.quick.easyswipe.swipe.item.ToolsItemStorage;

import java.util.ArrayList;

public class ToolItem extends BaseItem {

    public String action;
    public boolean enabled;

    public ToolItem(){
        itemType = 2;
    }

    public int delete(final Context context) {
        return ToolsItemStorage.deleteItemToolsSPData4Action(context, action);
    }

    public void deletedAll(final Context context) {
        ToolsItemStorage.deleteItemToolsSPData();
    }

    public void bulkInsert(Context context, ArrayList<ToolItem> toolsItems) {
        ToolsItemStorage.setItemToolsSPData(toolsItems, context);
    }
}
