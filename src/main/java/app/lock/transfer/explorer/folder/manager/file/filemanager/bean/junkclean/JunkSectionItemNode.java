/*
 * Represents one section of the junk list: a JunkScanItem header whose size tracks the section
 * total, the JunkItemNode rows in items, and the rows currently shown in displayItems. Rows enter
 * through addJunkItem or addExpandableItem. addJunkItem merges or skips duplicates by path, app
 * name or package, depending on the new row's mJunkType. addExpandableItem folds a row into a
 * matching expandable row as a JunkListDetail child. Adds and removes that change the contents
 * adjust the header size, and open and close fill or empty displayItems. The section round-trips
 * through toJson and the String constructor.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JunkSectionItemNode {
    public int checkType = 0;
    public boolean checkStatus = false;

    /**
     * Starts open, so setItems copies rows into displayItems unless close was called first.
     */
    public boolean openStatus = true;
    JunkScanItem content;
    public List<JunkItemNode> items;
    /**
     * Mirrors items while open and is empty while closed. addJunkItem and addExpandableItem do not
     * update it, so rows added while open appear here only after setItems, or after close and then
     * open.
     */
    protected List<JunkItemNode> displayItems;

    public JunkScanItem getContent() {
        return content;
    }

    public void setContent(JunkScanItem content) {
        this.content = content;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    public List<JunkItemNode> getItems() {
        return items;
    }

    /**
     * Keeps the caller's own list as items and copies it into displayItems only while open;
     * displayItems must already exist, as both constructors create it.
     */
    public void setItems(List<JunkItemNode> items) {
        this.items = items;
        displayItems.clear();
        if (openStatus)
            displayItems.addAll(items);
    }

    public boolean isOpenStatus() {
        return openStatus;
    }

    private void setOpenStatus(boolean openStatus) {
        this.openStatus = openStatus;
    }

    public List<JunkItemNode> getDisplayItems() {
        return displayItems;
    }

    /**
     * Appends every row without clearing first, so displayItems is expected to be empty, as close
     * leaves it.
     */
    public void open() {
        setOpenStatus(true);
        displayItems.addAll(items);
    }

    public void close() {
        setOpenStatus(false);
        displayItems.clear();
    }

    /**
     * Removes the row at childPosition from items and subtracts its content size from the header
     * size, so content must be set. The same index is removed from displayItems only while open.
     * Any exception there, such as an index past its end, is ignored, so items and the header stay
     * updated.
     */
    public void remove(int childPosition) {

        JunkItemNode junkItemNode = items.remove(childPosition);
        getContent().size = (getContent().size - junkItemNode.getContent().size);

        try {
            if (openStatus) {
                displayItems.remove(childPosition);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Merges the detail built from junkItemNode into the first displayMode 1 item whose package
     * matches. Returns false when a non-regex detail found no child with a different non-empty
     * path, or when a regex detail's path is already recorded under the same regex. Without a
     * matching item, the node is added as a new item with the detail as its only child.
     */
    public boolean addExpandableItem(JunkItemNode junkItemNode) {
        JunkListModel newJunkListModel = junkItemNode.getContent();
        JunkListDetail junkListDetail = createJunkListDetail(newJunkListModel);

        int size = items.size();
        for (int i = 0; i < size; i++) {

            // 只合并到可展开的条目中
            if (items.get(i).content.displayMode == 1) {

                JunkItemNode sectionItemNode = items.get(i);
                JunkListModel content = sectionItemNode.getContent();
                // Only the first displayMode 1 row with the same package is considered; every path
                // through this block returns, so later rows are never checked.
                if (content.match(newJunkListModel)) {

                    List<JunkListDetail> junkListDetailList = sectionItemNode.getExpandableContent();
                    for (JunkListDetail junkDetail : junkListDetailList) {

                        if (junkListDetail.isRegex) {
                            // 相同正则的文件只记录一次路径
                            if ((!TextUtils.isEmpty(junkDetail.path) && !TextUtils.isEmpty(junkListDetail.path) && !TextUtils.isEmpty(junkListDetail.regexString) && !TextUtils.isEmpty(junkDetail.regexString))) {
                                //index file created ,with same regex value
                                if (junkListDetail.regexString.equals(junkDetail.regexString) && junkDetail.pathList != null && junkDetail.pathList.contains(junkListDetail.path)) {
                                    // The path is already recorded for this regex, so nothing is added.
                                    return false;
                                }
                                // A regex detail whose path is new for the same regex adds that
                                // path, and adds its size to three totals: the header, the
                                // existing detail and the row. Example: header 500, detail 40 and
                                // row 90 with a new size of 10 become 510, 50 and 100. Children
                                // with other regexes are skipped.
                                if (junkListDetail.regexString.equals(junkDetail.regexString) && (junkDetail.pathList != null && !junkDetail.pathList.contains(junkListDetail.path))) {
                                    junkDetail.pathList.add(junkListDetail.path);

                                    getContent().size += newJunkListModel.size;
                                    junkDetail.size += newJunkListModel.size;
                                    content.size += newJunkListModel.size;
                                    return true;

                                }

                            }

                        } else {
                            // A non-regex detail is added at the first existing child whose
                            // non-empty path differs from its own, and its size is added to the
                            // header and the row. A child with the same path is skipped. Example:
                            // a child at /a and a new detail at /b with size 50 raise the row and
                            // the header by 50 each.
                            if (!TextUtils.isEmpty(junkDetail.path) && junkListDetail.path != null && !junkDetail.path.equals(junkListDetail.path)) {
                                getContent().size += newJunkListModel.size;
                                content.size += newJunkListModel.size;
                                sectionItemNode.add(junkListDetail);
                                return true;
                            }
                        }

                    }
                    // A regex detail with no child under the same regex becomes a new child of the
                    // row, with its own path as its list's only entry. A non-regex detail reaches
                    // here when the row has no children or none with a different path, and is
                    // dropped.
                    if (junkListDetail.isRegex) {
                        junkListDetail.initList();
                        getContent().size += newJunkListModel.size;
                        content.size += newJunkListModel.size;
                        junkListDetail.pathList.add(junkListDetail.path);
                        sectionItemNode.add(junkListDetail);
                        return true;
                    } else
                        return false;


                }


            }

        }

        // 没有可合并的条目时作为新条目加入
        if (junkListDetail.isRegex) {
            // createJunkListDetail already gave a regex detail a list; this replaces it with a
            // fresh one before recording the path.
            junkListDetail.initList();
            junkListDetail.pathList.add(junkListDetail.path);
        }
        // The new row's size is not yet in the header, so it is added here once; the row's own
        // content size already includes it. The detail becomes the node's only child, so the node
        // needs its child list, as viewType 1 gives.
        getContent().size += newJunkListModel.size;
        junkItemNode.add(junkListDetail);
        items.add(junkItemNode);

        return true;
    }

    public boolean addJunkItem(JunkItemNode junkItemNode) {
        // 已有相同条目时合并或忽略，否则加入新条目

        boolean flag = false;
        // Set when some existing row is recognized as the same entry; flag then tells whether
        // merging into that row changed anything. The method returns true when a row is added or
        // merged, and false when a matching row makes the new one redundant.
        boolean found = false;
        for (JunkItemNode junkItem : items) {

            //[1] Type判断
            if (junkItemNode.getContent().mJunkType == 5) {
                if (!TextUtils.isEmpty(junkItem.getContent().path) && !TextUtils.isEmpty(junkItemNode.getContent().path)) {
                    if (junkItem.getContent().path.equals(junkItemNode.getContent().path)) {
                        flag = false;
                        found = true;
                        break;
                    }
                }
            } else {
                //[2]判断残留文件对外展示名字是否相等
                if (junkItemNode.getContent().mJunkType == 3) {
                    if (!TextUtils.isEmpty(junkItemNode.getContent().path) && junkItemNode.getContent().appName != null && junkItem.getContent().appName != null) {
                        if (junkItem.getContent().appName.equals(junkItemNode.getContent().appName)) {
                            List<String> residualPathList = junkItem.getContent().mJunkResidualPathList;
                            // The existing row's residual list must be non-null. A new path is
                            // appended and its size added to that row and to the header, so a row
                            // of 80 with a new path of 20 becomes 100. A path already listed is
                            // skipped.
                            if (!residualPathList.contains(junkItemNode.getContent().path)) {
                                junkItem.getContent().size += junkItemNode.getContent().size;
                                getContent().size += junkItemNode.getContent().size;

                                residualPathList.add(junkItemNode.getContent().path);
                                flag = true;

                            } else {
                                flag = false;
                            }

                            found = true;
                            break;
                        }
                    }
                } else {
                    // [2]判断包名是否相同
                    if (junkItemNode.getContent().packageName != null) {
                        if (junkItemNode.getContent().packageName.equals(junkItem.getContent().packageName)) {

                            flag = false;
                            found = true;
                            break;
                        }
                    } else {

                        // [3]判断appName是否相同
                        if (junkItemNode.getContent().appName != null) {
                            if (junkItemNode.getContent().appName.equals(junkItem.getContent().appName)) {

                                //判断类型是否为第三方其他缓存文件夹
                                if (junkItem.getContent().systemType == 4) {
                                    if (junkItemNode.getContent().otherCacheFolderSet != null && !junkItem.getContent().otherCacheFolderSet.containsAll(junkItemNode.getContent().otherCacheFolderSet)) {

                                        junkItem.getContent().otherCacheFolderSet.addAll(junkItemNode.getContent().otherCacheFolderSet);
                                        getContent().size += junkItemNode.getContent().size;
                                        junkItem.getContent().size += junkItemNode.getContent().size;

                                        flag = true;

                                    } else {
                                        flag = false;
                                    }
                                } else {
                                    flag = false;
                                }


                                found = true;
                                break;
                            }
                        }
                    }
                }


            }

        }


        // No existing row matched, so the row is appended and its size added to the header;
        // displayItems is left unchanged.
        if (!found) {
            getContent().size += junkItemNode.getContent().size;
            items.add(junkItemNode);
            return true;
        }


        return flag;

    }

    /**
     * Removes the row by equality, which for JunkItemNode means identity because it defines no
     * equals. Its size is subtracted from the header only if it was in items.
     */
    public boolean remove(JunkItemNode junkItemNode) {

        if (openStatus) {
            displayItems.remove(junkItemNode);
        }

        boolean success = items.remove(junkItemNode);
        if (success) {
            getContent().size -= junkItemNode.getContent().size;
        }

        return success;

    }

    /**
     * Builds a child detail from a row model. isMustSelect is always true, and size, selection,
     * icon and path are copied. memo takes the package description or, when that is empty, the app
     * name. A regex model gives a detail with regexString set and an empty pathList.
     */
    private JunkListDetail createJunkListDetail(JunkListModel junkListModel) {
        //赋值子目录值
        JunkListDetail junkListDetail = new JunkListDetail();
        junkListDetail.icon = junkListModel.icon;
        junkListDetail.isMustSelect = true;
        junkListDetail.size = junkListModel.size;
        junkListDetail.isSelected = junkListModel.isSelected;
        junkListDetail.isRegex = junkListModel.isRegex;

        //Type is Regex(if so init list）
        if (junkListDetail.isRegex) {
            junkListDetail.initList();
            junkListDetail.regexString = junkListModel.regex;
        }

        if (TextUtils.isEmpty(junkListModel.packageDescription)) {
            junkListDetail.memo = junkListModel.appName;
        } else {
            junkListDetail.memo = junkListModel.packageDescription;
        }

        junkListDetail.path = junkListModel.path;


        return junkListDetail;
    }

    /**
     * 获取当前已经选中的Junk的大小
     */
    public long getSelectedJunkSize() {
        // Sums the content sizes of rows whose checkType is 1 or more; merged children are already
        // counted in each row's size. Example: rows with checkType 0, 1 and 2 and sizes 10, 20 and
        // 30 give 50.
        long allJunkSize = 0;
        for (JunkItemNode item : items) {
            if (item.checkType >= 1) {
                allJunkSize += item.getContent().size;
            }
        }
        return allJunkSize;
    }

    @Override
    public String toString() {
        return "JunkSectionItemNode{" +
                "checkType=" + checkType +
                ", content=" + content +
                ", checkStatus=" + checkStatus +
                ", items=" + items +
                ", displayItems=" + displayItems +
                ", openStatus=" + openStatus +
                '}' + "\n";
    }
    /**
     * Writes the header and each row as nested JSON strings, matching what the String constructor
     * reads back; displayItems is not written, and content must be set.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("checkType", checkType);
            jsonObject.put("content", content.toJson());
            jsonObject.put("checkStatus", checkStatus);
            jsonObject.put("openStatus", openStatus);
            JSONArray junkslimImageJSONArray = new JSONArray();
            for (JunkItemNode juItemNode : items) {
                junkslimImageJSONArray.put(juItemNode.toJson());
            }
            jsonObject.put("items", junkslimImageJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Creates the empty items and displayItems that setItems, open and close rely on; content
     * stays null until setContent.
     */
    public JunkSectionItemNode(){
        this.items = new ArrayList<>();
        this.displayItems = new ArrayList<>();
    }

    /**
     * Reads present keys over the defaults and rebuilds the rows from nested JSON strings.
     * displayItems starts empty even if openStatus was saved as true. A JSONException is printed
     * and ends reading; if it comes before items or displayItems are created, they remain null.
     */
    public JunkSectionItemNode(String json){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            if(jsonObject.has("checkType")){
                this.checkType = jsonObject.getInt("checkType");
            }
            if(jsonObject.has("content")){
                this.content = new JunkScanItem(jsonObject.getString("content"));
            }
            if(jsonObject.has("checkStatus")){
                this.checkStatus = jsonObject.getBoolean("checkStatus");
            }
            if(jsonObject.has("openStatus")){
                this.openStatus = jsonObject.getBoolean("openStatus");
            }
            this.items = new ArrayList<>();
            if(jsonObject.has("items")){
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                for(int i=0;i<jsonArray.length();i++){
                    JunkItemNode junkItemNode = new JunkItemNode(jsonArray.getString(i));
                    this.items.add(junkItemNode);
                }
            }
            this.displayItems = new ArrayList<>();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
