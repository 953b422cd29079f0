/*
 * Static helpers around PackageManager and Toast: dropping duplicate packages from a resolve list,
 * checking whether a package is installed, and showing a short toast.
 */
package com.quick.easyswipe.swipe.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppInstallChecker {

    /**
     * Keeps the first entry of each package, in the given order.
     */
    public static List<ResolveInfo> removeRepeat(List<ResolveInfo> infos) {
        // A null list gives an empty, modifiable list rather than null.
        List<ResolveInfo> result = new ArrayList<>();
        if (infos == null) {
            return result;
        }
        Set<String> packages = new HashSet<>();
        for (ResolveInfo info : infos) {
            // Set.add returns false for a package already seen, so later entries of it are
            // skipped; for example A1, B, A2 gives A1, B.
            if (packages.add(info.activityInfo.packageName)) {
                result.add(info);
            }
        }
        return result;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Flag 0 asks for no extra package data; the lookup only matters for whether it throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void swipeToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
