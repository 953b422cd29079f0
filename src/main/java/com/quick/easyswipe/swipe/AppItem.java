/*
 * Represents one launchable app as a list entry, with its component, launcher intent, title and
 * icon. An item is either built from a resolved launcher activity or created empty. Its delete and
 * bulk-insert calls go to the app-item storage helper.
 */
package com.quick.easyswipe.swipe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.quick.easyswipe.swipe.common.BaseItem;
import com.quick.easyswipe.swipe.common.util.IconLoader;
import com.quick.easyswipe.swipe.item.AppItemStorage;

import java.util.ArrayList;

public class AppItem extends BaseItem {
    public ComponentName componentName;
    public Bitmap icon;
    public Intent intent;

    /**
     * The component comes from the resolved activity. The title comes from the package's
     * application label, or from the resolved activity's label when the package is not found.
     */
    public AppItem(PackageManager pm, ResolveInfo resolveInfo) {
        String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
        this.componentName = new ComponentName(packageName, resolveInfo.activityInfo.name);
        setupIntent(this.componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.title = pi != null ? pi.applicationInfo.loadLabel(pm).toString() : resolveInfo.loadLabel(pm).toString();
        // The icon is loaded by package name with SwipeManager's global context, which is null
        // until SwipeManager.init has run.
        this.icon = IconLoader.getInstance().loadImage(packageName, SwipeManager.getInstance().getGlobalContext());
    }

    /**
     * Leaves component, intent and icon null and sets only the type, so the intent must be filled
     * before getPackageName or delete is called.
     */
    public AppItem() {
        this.itemType = 1;
    }

    public String getPackageName() {
        return BaseItem.getPackageName(this.intent);
    }

    /**
     * Builds a MAIN/LAUNCHER intent aimed at the exact component with the given flags, replacing
     * any earlier intent and marking the item as type 1. getPackageName and delete both read this
     * intent.
     */
    void setupIntent(ComponentName componentName, int launchFlags) {
        this.intent = new Intent("android.intent.action.MAIN");
        this.intent.addCategory("android.intent.category.LAUNCHER");
        this.intent.setComponent(componentName);
        this.intent.setFlags(launchFlags);
        this.itemType = 1;
    }

    public int delete(Context app) {
        // The storage key is the intent serialised as a URI string; the returned int comes
        // straight from the storage call.
        return AppItemStorage.deleteItemAppSPData4Intent(app, this.intent.toUri(0));
    }

    public void deleteAll(Context app) {
        AppItemStorage.deleteItemAppSPData();
    }

    public void bulkInsert(Context app, ArrayList<AppItem> allApps) {
        AppItemStorage.setItemAppSPData(allApps, app);
    }
}
