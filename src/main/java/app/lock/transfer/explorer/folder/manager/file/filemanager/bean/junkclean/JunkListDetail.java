/*
 * Describes one child entry under an expandable junk row: its label, size, selection flags, owning
 * package and path. Regex entries collect every matched file path in pathList. JunkSectionItemNode
 * builds these from a JunkListModel and merges them by path or regex. The String constructor and
 * toJson convert the entry to and from JSON; the icon and drawable stay in memory only and are
 * never written.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JunkListDetail {
    public Bitmap icon;
    public Drawable iconDrawable;
    public String memo;
    public long size;
    public boolean isSelected;//是否选中
    public boolean isMustSelect;//是否必须选中
    public String pkgName; //包名
    public String path; //路径
    public int advice;
    /**
     * When true, regexString identifies the entry and pathList records each distinct path matched
     * under it; JunkSectionItemNode.addExpandableItem adds a path only if it is not yet listed.
     */
    public boolean isRegex = false;
    public String regexString = "";
    public ArrayList<String> pathList = null; //通过正则记录文件路径
    public boolean isInWhiteList = false;

    public JunkListDetail() {
    }

    /**
     * Reads only the keys that are present, leaving defaults otherwise. A JSONException is printed
     * and stops reading at the failing key, keeping the fields set before it.
     */
    public JunkListDetail(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            if (jsonObject.has("memo")) {
                this.memo = jsonObject.getString("memo");
            }
            if (jsonObject.has("size")) {
                this.size = jsonObject.getLong("size");
            }
            if (jsonObject.has("isSelected")) {
                this.isSelected = jsonObject.getBoolean("isSelected");
            }
            if (jsonObject.has("isMustSelect")) {
                this.isMustSelect = jsonObject.getBoolean("isMustSelect");
            }
            if (jsonObject.has("pkgName")) {
                this.pkgName = jsonObject.getString("pkgName");
            }
            if (jsonObject.has("path")) {
                this.path = jsonObject.getString("path");
            }
            if (jsonObject.has("advice")) {
                this.advice = jsonObject.getInt("advice");
            }
            if (jsonObject.has("isRegex")) {
                this.isRegex = jsonObject.getBoolean("isRegex");
            }
            if (jsonObject.has("regexString")) {
                this.regexString = jsonObject.getString("regexString");
            }
            // pathList stays null when the key is absent, but toJson always writes the key, so
            // JSON produced here reads back as a non-null, possibly empty, list.
            if (jsonObject.has("pathList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("pathList");
                this.pathList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.pathList.add(jsonArray.getString(i));
                }
            }
            if (jsonObject.has("isInWhiteList")) {
                this.isInWhiteList = jsonObject.getBoolean("isInWhiteList");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces pathList with a new empty list, dropping any paths recorded before; the merge code
     * adds the entry's own path right after calling this.
     */
    public void initList() {
        pathList = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "\tJunkListDetail{" +
                "icon=" + icon +
                ", iconDrawable=" + iconDrawable +
                ", memo='" + memo + '\'' +
                ", size=" + size +
                ", isSelected=" + isSelected +
                ", isMustSelect=" + isMustSelect +
                ", pkgName='" + pkgName + '\'' +
                ", path='" + path + '\'' +
                ", advice=" + advice +
                ", isRegex=" + isRegex +
                ", regexString='" + regexString + '\'' +
                ", pathList=" + pathList +
                "}\n";
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes a key when it is put with null, so a null memo, path or regexString
            // is omitted here and takes its field default when read back.
            jsonObject.put("memo", memo);
            jsonObject.put("size", size);
            jsonObject.put("isSelected", isSelected);
            jsonObject.put("isMustSelect", isMustSelect);
            // A null or empty package name is written as an empty string, so reading it back gives
            // "" rather than null.
            jsonObject.put("pkgName", TextUtils.isEmpty(pkgName)?"":pkgName);
            jsonObject.put("path", path);
            jsonObject.put("advice", advice);
            jsonObject.put("isRegex", isRegex);
            jsonObject.put("regexString", regexString);
            jsonObject.put("isInWhiteList", isInWhiteList);
            if(pathList != null) {
                JSONArray jsonArray = new JSONArray(pathList);
                jsonObject.put("pathList", jsonArray);
            }else{
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("pathList", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
