/*
 * Builds and maintains the favorite apps list as one preference string of the form
 * title!intentUri!!title!intentUri!!. setDefaultItemAppData seeds it from an XML resource whose
 * root must be favorites, and puts this app's own launcher entry first when SwipeConfig asks for
 * it. setItemAppSPData rewrites the string from AppItem objects, and getItemAppSPData parses it
 * back, keeping only installed apps and loading an icon for each. deleteItemAppSPData4Intent is a
 * load, remove and rewrite built on those two. Every read and write goes through the same
 * swipe_select_favorites_item key, so the format must match across all of them.
 */
package com.quick.easyswipe.swipe.item;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.quick.easyswipe.R;
import com.quick.easyswipe.swipe.AppItem;
import com.quick.easyswipe.swipe.SwipeConfig;
import com.quick.easyswipe.swipe.common.AppConfig;
import com.quick.easyswipe.swipe.common.BaseItem;
import com.quick.easyswipe.swipe.common.util.ComponentHelper;
import com.quick.easyswipe.swipe.common.util.IconLoader;
import com.quick.easyswipe.swipe.common.util.PreferenceStore;
import com.quick.easyswipe.swipe.common.util.AppInstallChecker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppItemStorage {

    /**
     * 设置app item缺省数据
     */
    public static void setDefaultItemAppData(Context context, int resourceId) {
        // A single launcher intent is reused for every entry. Each use sets the component and
        // flags just before toUri, so each serialized string names only the component set for that
        // entry.
        final PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resourceId);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            // After this call the parser sits on the favorites start tag, so the depth read next
            // is the root element's depth.
            seekStartTag(parser, "favorites");
            final int depth = parser.getDepth();
            StringBuffer sbAttr = new StringBuffer();
            if(SwipeConfig.needDisplaySelf()) {
                String packageName = ComponentHelper.getPackageName(context);
                String className = ComponentHelper.getClassName(context, packageName);
                if (packageName != null && className != null) {
                    ComponentName cn = new ComponentName(packageName, className);
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    String title = packageInfo.applicationInfo.loadLabel(packageManager).toString().replace("!", "");
                    mainIntent.setComponent(cn);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    String str = mainIntent.toUri(0);
                    // getItemAppSPData splits on "!!" and then on "!", so "!" is taken out of the
                    // title.
                    sbAttr.append(title).append("!").append(str).append("!!");
                }
            }

            int type;
            // The loop ends at the END_TAG whose depth is not greater than the root's, which is
            // the closing favorites tag, or at end of document. Start tags nested more deeply are
            // still visited.
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser
                    .getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // Styled attributes are read from the tag the parser is currently on, so the array
                // is obtained for each START_TAG and recycled before the next one.
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Favorite);
                final String name = parser.getName();
                if (name.equals("favorite")) {
                    appendAppEntry(context, a, packageManager, mainIntent, sbAttr);
                } else if (name.equals("quicksswitch")) {

                }
                a.recycle();
            }

            // 保存
            PreferenceStore.getInstance(context).putString("swipe_select_favorites_item", sbAttr.toString());
        } catch (Exception e) {
            // Any parse or lookup failure jumps past the save, so the stored string keeps its
            // previous value.
            if (AppConfig.DEBUG) e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * 添加app Entry
     */
    private static boolean appendAppEntry(Context context, TypedArray a, PackageManager packageManager, Intent intent, StringBuffer buffer) {
        // Appends title!uri!! for one favorite when its package is installed and enabled. A
        // disabled app returns false, and a lookup failure such as an unknown package is caught
        // and also returns false.
        String packageName = a.getString(R.styleable.Favorite_packageName);
        String className = a.getString(R.styleable.Favorite_className);
        boolean exists = AppInstallChecker.isAppInstalled(context, packageName);
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            if (!info.enabled) {
                return false;
            }
            if (exists) {
                ComponentName cn = new ComponentName(packageName, className);
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                String title = packageInfo.applicationInfo.loadLabel(packageManager).toString().replace("!", "");
                // Setting the component on the shared intent replaces the component left there by
                // the previous entry.
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                String str = intent.toUri(0);
                buffer.append(title).append("!").append(str).append("!!");
            }
            return true;
        } catch (Exception e) {
            if(AppConfig.DEBUG) e.printStackTrace();
        }

        return false;
    }

    /**
     * 设置app item数据，sp中保存app展示的层级关系 title!intent.toUri(0)!!title1!intent.toUri(0)!!
     */
    public static void setItemAppSPData(ArrayList<AppItem> list, Context context) {
        // Rebuilds the string from scratch in list order, so the stored order is the display
        // order. Apps no longer installed are skipped, so saving also prunes them.
        StringBuffer sBf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            AppItem item = list.get(i);
            String key = item.title.toString().replace("!", "");
            Intent intent = item.intent;
            if(!AppInstallChecker.isAppInstalled(context, item.getPackageName())) {
                continue;
            }
            String value = intent.toUri(0);
            sBf.append(key).append("!").append(value).append("!!");
        }
        PreferenceStore.getInstance(context).putString("swipe_select_favorites_item", sBf.toString());
    }

    /**
     * 获取app item数据，sp中保存app展示的层级关系 title!intent.toUri(0)!!title1!intent.toUri(0)!!
     */
    public static ArrayList<AppItem> getItemAppSPData(Context context) {
        String result = PreferenceStore.getInstance(context).getString("swipe_select_favorites_item");
        if(AppConfig.DEBUG) Log.d("easy-swipe", "保存的常用app：" + result);

        ArrayList<AppItem> list = new ArrayList<AppItem>();
        // Missing data, empty data, or data without the separator is treated as unusable: the key
        // is reset to an empty string and an empty list is returned.
        if(null == result || result.equals("") || !result.contains("!!")) {
            // 重置
            PreferenceStore.getInstance(context).putString("swipe_select_favorites_item", "");
            return list;
        }

        PackageManager pm = context.getPackageManager();

        // split drops trailing empty strings, so "A!u1!!B!u2!!" yields ["A!u1", "B!u2"]. Splitting
        // each piece on "!" then gives [title, uri].
        String itemValues[] = result.split("!!");
        for (int i = 0; i < itemValues.length; i++) {
            String oneStr = itemValues[i];
            String[] valueArr = oneStr.split("!");
            if (valueArr.length > 1) {
                String keyTitle = valueArr[0];
                String intentValue = valueArr[1];

                Intent intent = null;
                AppItem entry = new AppItem();
                try {
                    // A URI that fails to parse leaves the entry with a null intent.
                    intent = Intent.parseUri(intentValue, 0);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                entry.intent = intent;
                entry.itemType = 1;//app item

                String packName = BaseItem.getPackageName(entry.intent);

                PackageInfo pkg = null;
                try {
                    pkg = pm.getPackageInfo(packName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The label the package manager reports now takes precedence over the stored
                // title. The stored title is used only when the package cannot be found.
                if(pkg == null) {
                    entry.title = keyTitle;
                } else {
                    entry.title = pkg.applicationInfo.loadLabel(pm).toString();
                }

                // Entries for apps that are not installed, or whose icon fails to load, are
                // dropped here.
                addLoadedAppItem(context, packName, entry, list);
            } else {
                // A piece without a "!" clears the whole stored string, yet the items already
                // parsed in this call are still returned.
                PreferenceStore.getInstance(context).putString("swipe_select_favorites_item", "");
            }
        }

        return list;
    }

    // 判断
    private static boolean addLoadedAppItem(Context context, String packName, AppItem entry, ArrayList<AppItem> list) {
        // Returns true only after the icon loads and the entry is added. The caller does not use
        // the result.
        if (!AppInstallChecker.isAppInstalled(context, packName)) {
            return false;
        }
        try {
            entry.icon = IconLoader.getInstance().loadImage(packName, context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        list.add(entry);
        return true;
    }

    public static void deleteItemAppSPData() {
    }

    /**
     * 根据app item数据,唯一判别
     * 更改指定的item数据，指定为app intent
     * @param value intent.toUri(0);
     */
    public static int deleteItemAppSPData4Intent(Context context, String value) {
        // The match is made against each intent's URI as re-serialized after parsing, not against
        // the raw stored text. Only the first match is removed, and the list is then saved back,
        // which also drops uninstalled apps. Returns 1 on removal and -1 when nothing matched.
        ArrayList<AppItem> items = getItemAppSPData(context);

        int hitIndex = -1;
        if(items.size() > 0) {
            for(int i = 0; i < items.size(); i++) {
                String uri = items.get(i).intent.toUri(0);
                if(uri.equals(value)) {
                    hitIndex = i;
                    break;
                }
            }
        }
        if (hitIndex != -1) {
            items.remove(hitIndex);
            setItemAppSPData(items, context);
            return 1;
        }
        return -1;
    }

    /**
     * Skips text and other events up to the first start tag. It throws if the document has no
     * start tag or if that tag has another name, and the caller's catch then skips the save.
     */
    private static void seekStartTag(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("not start tag found");
        }

        if (!parser.getName().equals(startTag)) {
            throw new XmlPullParserException("Unexpected start tag: found "
                    + parser.getName() + ", expected " + startTag);
        }
    }
}
