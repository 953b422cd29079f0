/*
 * Builds and caches a static list of up to nine launchable apps, ordered by last use, from
 * UsageStatsManager's daily buckets over the past 24 hours. loadRecentAppList fills the cache once
 * unless forced, using the context held by SwipeManager. getRecentApps hands out copies, so
 * callers never see the cache change under them. Both methods are synchronized on the class, so a
 * reader waits for a running load.
 */
package com.quick.easyswipe.swipe.item;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.quick.easyswipe.swipe.AppItem;
import com.quick.easyswipe.swipe.SwipeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The apps used lately (usage stats of the last day), newest first, without this app.
 */
public class RecentAppStore {
    private static final int MAX_COUNT = 9;
    private static ArrayList<AppItem> recentApps;

    public static synchronized void loadRecentAppList(boolean force) {
        // Without force, a list already built is kept, even an empty one.
        if (recentApps != null && !force) {
            return;
        }
        ArrayList<AppItem> apps = new ArrayList<>();
        Context context = SwipeManager.getInstance().getGlobalContext();
        // With no context, or below API 21, the cache becomes an empty list, and later unforced
        // calls return early.
        if (context != null && Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager manager = (UsageStatsManager) context.getSystemService("usagestats");
            long now = System.currentTimeMillis();
            // The window is 86,400,000 ms back from now; the L suffix makes the product a long.
            List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 60 * 60 * 1000L, now);
            if (stats != null) {
                Collections.sort(stats, new Comparator<UsageStats>() {
                    @Override
                    public int compare(UsageStats a, UsageStats b) {
                        // The arguments are reversed, so the most recently used entry sorts first.
                        return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
                    }
                });
                PackageManager pm = context.getPackageManager();
                for (UsageStats stat : stats) {
                    String packageName = stat.getPackageName();
                    Intent intent = pm.getLaunchIntentForPackage(packageName);
                    ResolveInfo info = intent == null ? null : pm.resolveActivity(intent, 0);
                    // Skips packages with no launcher activity, this app itself, and packages
                    // already taken, since the stats can hold several entries for one package.
                    if (info == null || packageName.equals(context.getPackageName()) || containsPackage(apps, packageName)) {
                        continue;
                    }
                    apps.add(new AppItem(pm, info));
                    // Stopping at MAX_COUNT keeps at most nine apps, the nine most recently used
                    // launchable ones.
                    if (apps.size() >= MAX_COUNT) {
                        break;
                    }
                }
            }
        }
        recentApps = apps;
    }

    private static boolean containsPackage(List<AppItem> apps, String packageName) {
        for (AppItem app : apps) {
            if (packageName.equals(app.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static synchronized ArrayList<AppItem> getRecentApps() {
        // A cache that was never loaded reads as an empty list.
        return recentApps == null ? new ArrayList<AppItem>() : new ArrayList<>(recentApps);
    }
}
