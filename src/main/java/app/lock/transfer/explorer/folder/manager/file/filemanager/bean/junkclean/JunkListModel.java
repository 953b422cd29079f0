/*
 * Summarizes one junk entry found by a scan. It records the entry's kind (mJunkType), owning
 * package and app name, path, size, selection and whitelist flags, and an advice code. Depending
 * on the kind, it also holds lists of empty folders, other cache folders, log files, temp files or
 * residual paths. JunkSectionItemNode compares these models by package, app name or path to merge
 * duplicates and adds sizes into them. The String constructor and toJson convert the model to and
 * from JSON, leaving out the icon fields; getAdvice turns an advice code into display text.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JunkListModel {
    public Bitmap icon;
    public Drawable iconDraw;
    public long size;
    public String packageName = "";   //包名
    public boolean isSelected;
    public String packageDescription; //描述
    /**
     * Defaults to 5, the kind that JunkSectionItemNode.addJunkItem deduplicates by path; 3 selects
     * the merge of residual folders by appName.
     */
    public int mJunkType = 5;

    public String appName = ""; //包名对应的App名称
    public boolean inWhiteList;//是否存在于白名单中
    public String path;
    /**
     * Defaults to 1, the only value for which JunkSectionItemNode.addExpandableItem merges details
     * into this row.
     */
    public int displayMode = 1;
    public int advice;
    public String regex = "";
    /**
     * JunkSectionItemNode.addJunkItem merges other cache folders into an existing row only when
     * that row's systemType is 4.
     */
    public int systemType = 0;
    public ArrayList<String> emptyFolderSet;
    public ArrayList<String> otherCacheFolderSet;
    public ArrayList<String> logFileSet;
    public ArrayList<String> tempFileSet;
    /**
     * Starts null. JunkSectionItemNode.addJunkItem reads this list and appends to it on an
     * existing type 3 row, so such rows need it set before merging.
     */
    public ArrayList<String> mJunkResidualPathList = null; //残留文件夹文件路径集合
    public boolean isRegex = false;
    public String cliptext = "";

    public JunkListModel() {
    }

    /**
     * Sets the fields a scan result carries and marks the model as not whitelisted; regex, the
     * path lists, displayMode and systemType keep their defaults.
     */
    public JunkListModel(int junkType, long size, String packageName, int advice, boolean isSelected, String packageDescription, String appName, String path) {
        this.mJunkType = junkType;
        this.size = size;
        this.packageName = packageName;
        this.advice = advice;
        this.isSelected = isSelected;
        this.packageDescription = packageDescription;

        this.appName = appName;
        this.inWhiteList = false;
        this.path = path;
    }

    /**
     * Reads each present key over the field defaults and fills each path list only when its key
     * exists, otherwise leaving that list null. Any exception, including malformed JSON or a key
     * of the wrong type, is swallowed and ends parsing. The fields read before it stay set, and no
     * error is reported.
     */
    public JunkListModel(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            if (jsonObject.has("size")) {
                this.size = jsonObject.getLong("size");
            }
            if (jsonObject.has("packageName")) {
                this.packageName = jsonObject.getString("packageName");
            }

            if (jsonObject.has("isSelected")) {
                this.isSelected = jsonObject.getBoolean("isSelected");
            }
            if (jsonObject.has("packageDescription")) {
                this.packageDescription = jsonObject.getString("packageDescription");
            }
            if (jsonObject.has("mJunkType")) {
                this.mJunkType = jsonObject.getInt("mJunkType");
            }
            if (jsonObject.has("appName")) {
                this.appName = jsonObject.getString("appName");
            }
            if (jsonObject.has("inWhiteList")) {
                this.inWhiteList = jsonObject.getBoolean("inWhiteList");
            }
            if (jsonObject.has("path")) {
                this.path = jsonObject.getString("path");
            }
            if (jsonObject.has("displayMode")) {
                this.displayMode = jsonObject.getInt("displayMode");
            }
            if (jsonObject.has("advice")) {
                this.advice = jsonObject.getInt("advice");
            }
            if (jsonObject.has("regex")) {
                this.regex = jsonObject.getString("regex");
            }
            if (jsonObject.has("systemType")) {
                this.systemType = jsonObject.getInt("systemType");
            }
            if (jsonObject.has("isRegex")) {
                this.isRegex = jsonObject.getBoolean("isRegex");
            }
            if (jsonObject.has("emptyFolderSet")) {
                JSONArray jsonArray = jsonObject.getJSONArray("emptyFolderSet");
                this.emptyFolderSet = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.emptyFolderSet.add(jsonArray.getString(i));
                }
            }
            if (jsonObject.has("otherCacheFolderSet")) {
                JSONArray jsonArray = jsonObject.getJSONArray("otherCacheFolderSet");
                this.otherCacheFolderSet = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.otherCacheFolderSet.add(jsonArray.getString(i));
                }
            }
            if (jsonObject.has("logFileSet")) {
                JSONArray jsonArray = jsonObject.getJSONArray("logFileSet");
                this.logFileSet = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.logFileSet.add(jsonArray.getString(i));
                }
            }
            if (jsonObject.has("tempFileSet")) {
                JSONArray jsonArray = jsonObject.getJSONArray("tempFileSet");
                this.tempFileSet = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.tempFileSet.add(jsonArray.getString(i));
                }
            }
            if (jsonObject.has("mJunkResidualPathList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("mJunkResidualPathList");
                this.mJunkResidualPathList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.mJunkResidualPathList.add(jsonArray.getString(i));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts from the base advice text and appends one suffix: advice 2 adds the clean text, 1
     * adds the careful text, and any other value, such as 0, returns the base text alone. The
     * advice parameter is used, not the field.
     */
    public String getAdvice(Context context, int advice) {
        String adviceString = context.getResources().getString(R.string.junk_advice);
        if (2 == advice)
            adviceString += context.getResources().getString(R.string.junk_advice_clean);
        else if (1 == advice)
            adviceString += context.getResources().getString(R.string.junk_advice_careful);
        return adviceString;
    }

    /**
     * Two models match when their package names are equal, so with the default "" two models
     * without a package match each other. This model's name must be non-null, since equals is
     * called on it.
     */
    public boolean match(JunkListModel junkListModel) {

        if (this.packageName.equals(junkListModel.packageName)) {

            return true;
        }

        return false;

    }

    @Override
    public String toString() {
        return "JunkListModel{" +
                "icon=" + icon +
                ", iconDraw=" + iconDraw +
                ", size=" + size +
                ", packageName='" + packageName + '\n' +
                ", isSelected=" + isSelected +
                ", packageDescription='" + packageDescription + '\'' +
                ", mJunkType=" + mJunkType +
                ", appName='" + appName + '\'' +
                ", inWhiteList=" + inWhiteList +
                ", path='" + path + '\'' +
                ", displayMode=" + displayMode +
                ", advice=" + advice +
                ", regex='" + regex + '\'' +
                ", systemType=" + systemType +
                ", emptyFolderSet=" + emptyFolderSet +
                "\n, otherCacheFolderSet=" + otherCacheFolderSet +
                "\n, logFileSet=" + logFileSet +
                "\n, tempFileSet=" + tempFileSet +
                "\n, mJunkResidualPathList=" + mJunkResidualPathList +
                "\n, isRegex=" + isRegex +
                '}';
    }

    /**
     * Writes every serializable field and turns each null path list into an empty array, so a
     * model read back has non-null, possibly empty, lists. The icons are not written.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("size", size);
            jsonObject.put("packageName", packageName);
            jsonObject.put("isSelected", isSelected);
            // org.json drops a key put with null, so a null description or path reads back as
            // null.
            jsonObject.put("packageDescription", packageDescription);
            jsonObject.put("mJunkType", mJunkType);
            jsonObject.put("appName", appName);
            jsonObject.put("inWhiteList", inWhiteList);
            jsonObject.put("path", path);
            jsonObject.put("displayMode", displayMode);
            jsonObject.put("advice", advice);
            jsonObject.put("regex", regex);
            jsonObject.put("systemType", systemType);
            jsonObject.put("isRegex", isRegex);
            if(emptyFolderSet != null){
                JSONArray jsonArray = new JSONArray(emptyFolderSet);
                jsonObject.put("emptyFolderSet", jsonArray);
            }else{
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("emptyFolderSet", jsonArray);
            }

            if(otherCacheFolderSet != null){
                JSONArray jsonArray = new JSONArray(otherCacheFolderSet);
                jsonObject.put("otherCacheFolderSet", jsonArray);
            }else{
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("otherCacheFolderSet", jsonArray);
            }

            if(logFileSet != null){
                JSONArray jsonArray = new JSONArray(logFileSet);
                jsonObject.put("logFileSet", jsonArray);
            }else{
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("logFileSet", jsonArray);
            }

            if(tempFileSet != null){
                JSONArray jsonArray = new JSONArray(tempFileSet);
                jsonObject.put("tempFileSet", jsonArray);
            }else{
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("tempFileSet", jsonArray);
            }

            if(mJunkResidualPathList != null){
                JSONArray jsonArray = new JSONArray(mJunkResidualPathList);
                jsonObject.put("mJunkResidualPathList", jsonArray);
            }else{
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("mJunkResidualPathList", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
