/*
 * Holds one junk list row: a JunkListModel summary plus, for expandable rows, a list of
 * JunkListDetail children and a second list of the children currently shown. expandableStatus
 * decides whether the shown list mirrors the children. setExpandableStatus rebuilds the shown
 * list, and add and remove keep both lists in step while the row is expanded. The node round-trips
 * through JSON by toJson and the String constructor, with content and each child stored as nested
 * JSON strings.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JunkItemNode {
    /**
     * JunkSectionItemNode.getSelectedJunkSize counts this node's content size when checkType is 1
     * or more.
     */
    public int checkType = 0;

    public JunkListModel content = null;
    public List<JunkListDetail> expandableContent;//子元素
    public List<JunkListDetail> expandableDiaplayContent;//显示出来的子元素
    public boolean expandableStatus = false;

    /**
     * Only viewType 1 creates the two child lists; any other value leaves them null, so add,
     * remove and setExpandableStatus need both lists in place, as viewType 1 provides.
     */
    public JunkItemNode(int viewType) {
        if (viewType == 1) {
            expandableContent = new ArrayList<>();
            expandableDiaplayContent = new ArrayList<>();
        }
    }

    public JunkItemNode() {

    }

    /**
     * Reads each key only when it is present, so absent keys keep the field defaults; content and
     * each child are parsed from nested JSON strings in the form toJson writes them. A
     * JSONException is printed and stops reading, keeping whatever fields were set before it.
     */
    public JunkItemNode(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            if (jsonObject.has("checkType")) {
                this.checkType = jsonObject.getInt("checkType");
            }
            if (jsonObject.has("content")) {
                this.content = new JunkListModel(jsonObject.getString("content"));
            }
            if (jsonObject.has("expandableStatus")) {
                this.expandableStatus = jsonObject.getBoolean("expandableStatus");
            }
            if (jsonObject.has("expandableContent")) {
                JSONArray jsonArray = jsonObject.getJSONArray("expandableContent");
                this.expandableContent = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.expandableContent.add(new JunkListDetail(jsonArray.getString(i)));
                }
            }
            // The shown list is not stored in JSON, so it starts empty even when expandableStatus
            // was saved as true, until setExpandableStatus rebuilds it.
            this.expandableDiaplayContent = new ArrayList<>();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public List<JunkListDetail> getExpandableContent() {
        return expandableContent;
    }

    public List<JunkListDetail> getExpandableDiaplayContent() {
        return expandableDiaplayContent;
    }

    public boolean isExpandableStatus() {
        return expandableStatus;
    }

    public void setExpandableStatus(boolean expandableStatus) {
        this.expandableStatus = expandableStatus;

        // Expanding clears the shown list before copying every child into it, so repeated calls do
        // not duplicate entries; collapsing empties it while the children stay.
        if (this.expandableStatus) {
            expandableDiaplayContent.clear();
            expandableDiaplayContent.addAll(expandableContent);
        } else {
            expandableDiaplayContent.clear();
        }
    }

    public void add(JunkListDetail junkListDetail) {
        expandableContent.add(junkListDetail);
        // The new child is mirrored into the shown list only while expanded; when collapsed, the
        // next expand picks it up from expandableContent.
        if (expandableStatus) {
            expandableDiaplayContent.add(junkListDetail);
        }
    }

    public void remove(JunkListDetail junkListDetail) {
        // List.remove drops the first element equal to the argument; JunkListDetail defines no
        // equals, so this matches the same instance only.
        expandableContent.remove(junkListDetail);
        if (expandableStatus) {
            expandableDiaplayContent.remove(junkListDetail);
        }
    }

    public JunkListModel getContent() {
        return content;
    }

    public void setContent(JunkListModel content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "JunkItemNode{" +
                "checkType=" + checkType +
                ", content=" + content +
                "\n, expandableContent=" + expandableContent +
                "\n, expandableDiaplayContent=" + expandableDiaplayContent +
                "\n, expandableStatus=" + expandableStatus +
                '}';
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("checkType", checkType);
            jsonObject.put("content", content.toJson());
            jsonObject.put("expandableStatus", expandableStatus);
            JSONArray junkListDetailJSONArray = new JSONArray();
            // A null child list is written as an empty array, so a node read back from this JSON
            // always has a non-null expandableContent.
            if(expandableContent != null) {
                for (JunkListDetail junkListDetail : expandableContent) {
                    junkListDetailJSONArray.put(junkListDetail.toJson());
                }
            }
            jsonObject.put("expandableContent", junkListDetailJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
