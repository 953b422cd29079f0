/*
 * Holds a section header's string resource id, its accumulated size and a title size, with JSON
 * conversion in both directions; JunkSectionItemNode adds and subtracts its items' sizes in size.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean;

import org.json.JSONException;
import org.json.JSONObject;

public class JunkScanItem {
    public int nameResID;
    public long size;
    public long titleSize;

    public JunkScanItem() {

    }

    /**
     * Unlike the other junk beans, this reads all three keys without checking them first. A
     * missing or mistyped key throws; the exception is printed, and that field and the ones after
     * it stay zero.
     */
    public JunkScanItem(String json){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            this.nameResID = jsonObject.getInt("nameResID");
            this.size = jsonObject.getLong("size");
            this.titleSize = jsonObject.getLong("titleSize");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "JunkScanItem{" +
                "nameResID=" + nameResID +
                ", size=" + size +
                ", titleSize=" + titleSize +
                '}';
    }

    public String toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nameResID", nameResID);
            jsonObject.put("size", size);
            jsonObject.put("titleSize", titleSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
