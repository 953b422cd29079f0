/*
 * Holds in-memory lists of app items, plus helpers for the default home app and for removing
 * duplicates. The home list keeps at most one entry and is guarded by synchronizing on the list
 * itself. The Context overload queries home activities and feeds them into it. Both getters return
 * lists rebuilt by removeRepeat, so callers get new lists rather than the backing ones.
 */
package com.quick.easyswipe.swipe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.quick.easyswipe.swipe.common.util.AppInstallChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppList {
    /**
     * These numbers are initial capacities only; every list starts empty.
     */
    public ArrayList<AppItem> allApps = new ArrayList(42);
    public ArrayList<AppItem> pendingApps = new ArrayList(42);
    public ArrayList<AppItem> favoriteApps = new ArrayList();
    public ArrayList<AppItem> toolApps = new ArrayList();
    public ArrayList<AppItem> homeApps = new ArrayList();

    /**
     * An item whose component is already present is ignored; any other item clears the list and
     * becomes its only entry.
     */
    public void addHomePackage(AppItem app) {
        synchronized (homeApps) {
            if (containsComponent(homeApps, app.componentName)) {
                return;
            }
            if (homeApps.size() > 0) {
                homeApps.clear();
            }
            homeApps.add(app);
        }
    }

    /**
     * Each resolved home activity replaces the previous one, so when several launchers exist the
     * last one in query order remains. Any exception, including one from building an item, is
     * swallowed, and the items added before it stay.
     */
    public void addHomePackage(Context context) {
        try {
            List<ResolveInfo> resolveInfos = AppInstallChecker.removeRepeat(queryHomeActivities(context));
            if (resolveInfos.size() > 0) {
                for (Iterator<ResolveInfo> it = resolveInfos.iterator(); it.hasNext(); ) {
                    addHomePackage(new AppItem(context.getPackageManager(), it.next()));
                }
            }
        } catch (Exception e) {
        }
    }

    private static boolean containsComponent(ArrayList<AppItem> list, ComponentName name) {
        int len = list.size();
        for (int i = 0; i < len; i++) {
            // Assumes every stored item has a non-null component.
            if (list.get(i).componentName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static List<ResolveInfo> queryHomeActivities(Context context) {
        List<ResolveInfo> apps = new ArrayList();
        try {
            PackageManager pm = context.getPackageManager();
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            apps = pm.queryIntentActivities(homeIntent, 65536);
        } catch (Exception e) {
        }
        // A failed query leaves the empty list from above, and a null result is also turned into
        // an empty list, so callers never get null.
        if (apps == null) {
            return new ArrayList();
        }
        return apps;
    }

    /**
     * Changes to the returned list do not affect allApps.
     */
    public ArrayList<AppItem> getAllApps() {
        return removeRepeat(this.allApps);
    }

    public ArrayList<AppItem> getHomeApps() {
        ArrayList removeRepeat;
        synchronized (this.homeApps) {
            removeRepeat = removeRepeat(this.homeApps);
        }
        return removeRepeat;
    }

    /**
     * Items with a null component or intent are dropped. Entries are keyed by package name, so
     * activities of one package collapse to the last one seen; example: com.a/.X then com.a/.Y
     * leaves only com.a/.Y. Output order follows HashMap iteration, not input order. Null or empty
     * input gives an empty list.
     */
    public static ArrayList<AppItem> removeRepeat(List<AppItem> resolveInfos) {
        ArrayList apps = new ArrayList();
        if (resolveInfos != null) {
            try {
                if (resolveInfos.size() > 0) {
                    Map<String, AppItem> m = new HashMap();
                    for (AppItem it : resolveInfos) {
                        if (!(it == null || it.componentName == null || it.intent == null)) {
                            m.put(it.componentName.getPackageName(), it);
                        }
                    }
                    if (!m.isEmpty()) {
                        for (AppItem value : m.values()) {
                            apps.add(value);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return apps;
    }
}
