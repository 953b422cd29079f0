/*
 * Keeps the list of quick tools as one preference string of the form title!action!!title!action!!.
 * setDefaultItemToolsData seeds it from the quicksswitch elements of an XML resource.
 * setItemToolsSPData rewrites it from ToolItem objects, and getItemToolsSPData parses it back into
 * ToolItem objects with itemType 2. isAvailableToolsItem filters both when saving a list and when
 * loading, so an unavailable action is dropped from what gets written and from what gets returned.
 * Actions are matched against string resources, so stored action text must equal those resources
 * exactly.
 */
package com.quick.easyswipe.swipe.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.quick.easyswipe.R;
import com.quick.easyswipe.swipe.SwipeConfig;
import com.quick.easyswipe.swipe.ToolItem;
import com.quick.easyswipe.swipe.common.toggle.MuteStateManager;
import com.quick.easyswipe.swipe.common.util.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ToolsItemStorage {

    /**
     * 设置tools中item缺省数据
     */
    public static void setDefaultItemToolsData(Context context, int resourceId) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resourceId);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            // Throws unless the first start tag is favorites, and the depth taken next marks where
            // the loop must stop.
            seekStartTag(parser, "favorites");
            final int depth = parser.getDepth();

            StringBuffer sbAttr = new StringBuffer();
            int type;
            // Visits every start tag below the root. The loop exits at the END_TAG at the root's
            // depth, or at end of document.
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser
                    .getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // Attributes come from the tag the parser is on, so the array is obtained per tag
                // and recycled on every path, including the skip below.
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Favorite);
                final String name = parser.getName();
                // Elements named favorite belong to the app list and are ignored here. Only
                // quicksswitch elements become tools.
                if (name.equals("favorite")) {
                } else if (name.equals("quicksswitch")) {
                    String action = a.getString(R.styleable.Favorite_item_action);
                    String title = a.getString(R.styleable.Favorite_item_title);
                    // An element with no action is skipped. No availability check is made at this
                    // point, so unavailable tools are dropped only when the list is later read or
                    // saved.
                    if(null == action) {
                        a.recycle();
                        continue;
                    }
                    sbAttr.append(title).append("!").append(action).append("!!");
                }
                a.recycle();
            }

            // The string is written only if the whole document parses. Any exception leaves the
            // previous value in place.
            PreferenceStore.getInstance(context).putString("swipe_select_tools_item", sbAttr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * 设置tools item数据，sp中保存tools展示的层级关系 title!action!!title1!action!!
     */
    public static void setItemToolsSPData(ArrayList<ToolItem> list, Context context) {
        // Each tool passes through isAvailableToolsItem before being written, so saving prunes
        // tools that SwipeConfig disables or that are not in the known set. List order is kept.
        StringBuffer sBf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            ToolItem item = list.get(i);
            if (!isAvailableToolsItem(context, item.action)) {
                continue;
            }
            String key = item.title.toString();
            String value = item.action;
            sBf.append(key).append("!").append(value).append("!!");
        }
        PreferenceStore.getInstance(context).putString("swipe_select_tools_item", sBf.toString());
    }

    /**
     * 获取tools item数据，sp中保存tools展示的层级关系 title!action!!title1!action!!
     */
    public static ArrayList<ToolItem> getItemToolsSPData(Context context) {
        String result = PreferenceStore.getInstance(context).getString("swipe_select_tools_item");

        ArrayList<ToolItem> list = new ArrayList<ToolItem>();
        // A missing or empty value yields an empty list without touching the stored data.
        if(null == result || result.equals("")) {
            return list;
        }

        // For "T1!a1!!T2!a2!!" the split gives ["T1!a1", "T2!a2"], since trailing empty pieces are
        // dropped. Splitting each piece on "!" gives [title, action].
        String itemValues[] = result.split("!!");
        for (int i = 0; i < itemValues.length; i++) {
            String oneStr = itemValues[i];
            String[] valueArr = oneStr.split("!");
            // The availability check runs at load time too. A tool switched off in SwipeConfig
            // after being saved disappears from the result but stays in the stored string.
            if (isAvailableToolsItem(context, valueArr[1])) {
                ToolItem entry = new ToolItem();
                entry.action = valueArr[1];

                // An empty title from getToolTitle means the action has no known resource title,
                // so the stored title is kept.
                String toolTitle = getToolTitle(context, entry.action);
                if("".equals(toolTitle)) {
                    entry.title = valueArr[0];
                } else {
                    entry.title = toolTitle;
                }

                entry.itemType = 2;//tool item

                list.add(entry);
            }
        }

        return list;
    }

    public static void deleteItemToolsSPData() {

    }

    /**
     * 根据tool item数据，action唯一判别
     * 更改指定的item数据，指定为tool action
     * @return 1 ok;-1 无此元素
     */
    public static int deleteItemToolsSPData4Action(Context context, String action) {
        // Matches by action and removes only the first hit, then saves through setItemToolsSPData,
        // which filters by availability again. The list comes from getItemToolsSPData, so tools
        // that are already unavailable are neither matched nor written back.
        ArrayList<ToolItem> items = getItemToolsSPData(context);

        int hitIndex = -1;
        if(items.size() > 0) {
            for(int i = 0; i < items.size(); i++) {
                ToolItem cur = items.get(i);
                if(cur.action.equals(action)) {
                    hitIndex = i;
                    break;
                }
            }
        }
        if (hitIndex != -1) {
            items.remove(hitIndex);
            setItemToolsSPData(items, context);
            return 1;
        }
        return -1;
    }

    /**
     * Same start-tag check as in the app store. It throws on a document with no start tag or with
     * an unexpected root name.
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

    private static String getToolTitle(Context context, String action) {
        // Returns the resource title for a known action. It returns an empty string for an unknown
        // action or when any lookup throws, and getItemToolsSPData treats that as a signal to keep
        // the stored title.
        String title = "";
        try {
            if (TextUtils.equals(action, context.getString(R.string.swipe_flash))) {
                title = context.getResources().getString(R.string.swipe_flash_title);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_wifi))) {
                title = context.getResources().getString(R.string.swipe_wifi_title);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_data))) {
                title = context.getResources().getString(R.string.swipe_data_title);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_camere))) {
                title = context.getResources().getString(R.string.swipe_camere_title);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_flightmode))) {
                title = context.getResources().getString(R.string.swipe_flightmode_title);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_mute))) {
                //静音
                MuteStateManager manager = MuteStateManager.getInstance(context);
                // The mute title is whatever MuteStateManager reports when this is called, not a
                // fixed string resource.
                title = manager.getTitleState(context);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_setting))) {
                title = context.getResources().getString(R.string.swipe_setting_title);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_alarm))) {
                title = context.getResources().getString(R.string.swipe_alarm_title);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_speeder))) {
                title = context.getResources().getString(R.string.swipe_speeder_title);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_calendar))) {
                title = context.getResources().getString(R.string.swipe_calendar_title);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_calculator))) {
                title = context.getResources().getString(R.string.swipe_calculator_title);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_swipesetting))) {
                title = context.getResources().getString(R.string.swipe_swipesetting_title);
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_bluetooth))) {
                title = context.getResources().getString(R.string.swipe_bluetooth_title);
            }
        } catch (Exception e) {
        }

        return title;
    }

    public static boolean isAvailableToolsItem(Context context,  String action) {
        // Unknown actions fall through every branch and stay false. Alarm, speeder, calendar and
        // calculator are always false; flash, swipe setting and bluetooth depend on SwipeConfig;
        // the rest are always true. Any exception thrown during the lookups also yields false.
        boolean isAvailable = false;
        try {
            if (TextUtils.equals(action, context.getString(R.string.swipe_flash))) {
                isAvailable = SwipeConfig.enableFlashLight();
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_wifi))) {
                isAvailable = true;
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_data))) {
                isAvailable = true;
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_camere))) {
                isAvailable = true;
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_flightmode))) {
                isAvailable = true;
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_mute))) {
                isAvailable = true;
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_setting))) {
                isAvailable = true;
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_alarm))) {
                isAvailable = false;
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_speeder))) {
                isAvailable = false;
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_calendar))) {
                isAvailable = false;
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_calculator))) {
                isAvailable = false;
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_swipesetting))) {
                isAvailable = SwipeConfig.enableSwipeSetting();
            } else if (TextUtils.equals(action, context.getString(R.string.swipe_bluetooth))) {
                isAvailable = SwipeConfig.enableBluetooth();
            }
        } catch (Exception e) {
            isAvailable = false;
        }

        return isAvailable;
    }
}
