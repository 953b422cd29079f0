/*
 * Static, stateless helpers that read device identity, hardware, OS and app-package facts from
 * system settings, Build fields, /proc/cpuinfo and PackageManager. The helpers that read files or
 * package data catch their lookup failures and return a default value, so a caller building a
 * request body still gets a value. getChannel alone also consults values stored through
 * ContentManager and prefers them over manifest meta-data.
 */
package com.common.sdk.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.sdk.base.data.ContentManager;

import java.io.File;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {


    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getOSVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * Same steps as ServerParamRequest.getDeviceModel. Example: manufacturer "samsung" and model
     * "SAMSUNG-SM-G960F" match "samsung-", so eight characters are cut, giving "SAMSUNG SM-G960F".
     */
    public static String getDeviceModel(){
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null && manufacturer.isEmpty()) {
            manufacturer = Build.BRAND;
            if (manufacturer != null && manufacturer.isEmpty()) {
                manufacturer = "UNKNOWN";
            }
        }
        // With a space, underscore or hyphen after the name, the separator is cut too (length +
        // 1); otherwise only the name itself is cut.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase() + " ") || model.toLowerCase().startsWith(manufacturer.toLowerCase() + "_") || model.toLowerCase().startsWith(manufacturer.toLowerCase() + "-")) {
            model = model.substring(manufacturer.length() + 1);
        } else {
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
                model = model.substring(manufacturer.length());
        }
        return manufacturer.toUpperCase() + " " + model;
    }


    /**
     * Returns a cleaned hardware name from the first "Hardware\t:" line in /proc/cpuinfo, or ""
     * when there is no such line or the file cannot be read.
     */
    public static String getCpuName() {
        Scanner s = null;
        try {
            s = new Scanner(new File("/proc/cpuinfo"));
            while (s.hasNextLine()) {
                String line = s.nextLine();
                if(line != null && line.startsWith("Hardware\t:")){
                    String result = line.substring(line.indexOf(":") + 1);
                    // The value is kept up to and including the first digit followed by a space.
                    // "Technologies, Inc" is then removed and runs of spaces are collapsed.
                    // Example: " Qualcomm Technologies, Inc SDM845" has no digit followed by a
                    // space, so it stays whole and becomes "Qualcomm SDM845".
                    Pattern p = Pattern.compile("(.*?[0-9] ).*?", Pattern.DOTALL);
                    Matcher m = p.matcher(result);
                    result = (m.find() ? m.group(1) : result).replaceAll("[tT]echnologies, [iI]nc", "");
                    result = result.replaceAll(" {2,}", " ").trim();
                    return result;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (s != null) {
                try { s.close(); }catch (Exception e){}
            }
        }
        return "";
    }

    /**
     * A stored channel wins unless it is empty or "empty" in any case. Otherwise the manifest
     * "channel" meta-data is used, with "empty" when that is missing. A lookup failure is printed,
     * and the final check turns a blank result into "empty", so a null or empty string is never
     * returned.
     */
    public static String getChannel(Context context){
        String channel = ContentManager.getManager(context).getString("key_channel",null);
        try {
            if(TextUtils.isEmpty(channel) || "empty".equalsIgnoreCase(channel)) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    channel = applicationInfo.metaData.getString("channel");
                }
                if(channel == null){
                    channel = "empty";
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(channel)){
            channel = "empty";
        }

        return channel;
    }


    /**
     * Returns the installed package's versionCode, or 0 when the package is not found.
     */
    public static int pkgVersion(Context context){
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(getPackageName(context), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  versionCode;
    }

    /**
     * Ignores the context and always returns the constant 106.
     */
    public static int getClientId(Context context) {
        int clientId = 106;
        return clientId;
    }

    public static String getPackageName(Context context) {

        return context.getPackageName();
    }

    /**
     * Returns null for a null context, an empty key, a missing meta-data bundle or a missing key;
     * only a package-not-found error is caught.
     */
    public static String getAppMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * Scans the app's declared providers for the class com.common.sdk.base.data.MyContentProvider
     * and returns its authority. It returns "not set" when none matches, and "" when the lookup
     * throws.
     */
    public static String getProviderAuthority(Context context){
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_PROVIDERS);
            ProviderInfo[] infos = info.providers;
            for (ProviderInfo pv : infos){
                if(pv.name.equals("com.common.sdk.base.data.MyContentProvider")){
                    return pv.authority;
                }
            }
            return "not set";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
