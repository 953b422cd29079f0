/*
 * Flattens a three-level structure of sections, items and sub-items into the single position list
 * that a ListView expects, and serves the pinned-header list view through its adapter interface.
 * getCount walks every section, each item in it and each sub-item of that item. It gives every
 * flat position a view type in mTypeArray and a {section, item, sub-item} triple in
 * mPositionArray. getItem, getItemId, getView and the position lookups only read those two maps,
 * so they rely on getCount having run since the last notify call cleared them. Subclasses supply
 * the counts and the views for each level.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.lock.transfer.explorer.folder.manager.file.filemanager.view.SubPinnedHeaderListView;

public abstract class SubSectionedBaseAdapter extends BaseAdapter implements SubPinnedHeaderListView.PinnedSectionedHeaderAdapter {
    /**
     * Codes stored per flat position in mTypeArray; getViewTypeCount returns 3 to cover all of
     * them.
     */
    protected static int HEADER_VIEW_TYPE = 0;
    protected static int ITEM_VIEW_TYPE = 1;
    protected static int SUB_ITEM_VIEW_TYPE = 2;
    protected SubPinnedHeaderListView listView;
    /**
     * Maps a flat position to its view type and is filled only by getCount.
     */
    protected SparseIntArray mTypeArray = null;
    /**
     * Maps a flat position to {section, item, sub-item}, where -1 marks a level that does not
     * apply: a header is {k,-1,-1} and an item is {k,j,-1}.
     */
    protected SparseArray<int[]> mPositionArray = null;
    SubPinnedHeaderListView.OnSubViewClickListener mOnSubViewClickListener = null;

    public SubSectionedBaseAdapter() {
        this.mTypeArray = new SparseIntArray();
        this.mPositionArray = new SparseArray<>();
    }

    public void setOnSubViewClickListener(SubPinnedHeaderListView.OnSubViewClickListener mOnSubViewClickListener) {
        this.mOnSubViewClickListener = mOnSubViewClickListener;
    }

    public SubPinnedHeaderListView getListView() {
        return this.listView;
    }

    public void setListView(SubPinnedHeaderListView listView) {
        this.listView = listView;
    }

    public void notifyDataSetChanged() {
        // Both maps are cleared before the list is told to refresh, so the list's next getCount
        // call rebuilds them from the new counts instead of keeping entries for positions that no
        // longer exist.
        this.mTypeArray.clear();
        this.mPositionArray.clear();
        super.notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        this.mTypeArray.clear();
        this.mPositionArray.clear();
        super.notifyDataSetInvalidated();
    }

    /**
     * Each header takes one position and is followed by its items, and each item is followed
     * directly by its sub-items. Example: section 0 holds one item with two sub-items and section
     * 1 is empty. That gives 0 header (0,-1,-1), 1 item (0,0,-1), 2 and 3 sub-items (0,0,0) and
     * (0,0,1), 4 header (1,-1,-1), and a count of 5.
     */
    public final int getCount() {
        int sectionCount = getSectionCount();
        int listPosition = 0;
        for (int k = 0; k < sectionCount; k++) {
            this.mTypeArray.put(listPosition, HEADER_VIEW_TYPE);
            this.mPositionArray.put(listPosition, new int[]{k, -1, -1});
            int itemCount = getCountForSection(k);
            for (int j = 0; j < itemCount; j++) {
                listPosition++;
                this.mTypeArray.put(listPosition, ITEM_VIEW_TYPE);
                this.mPositionArray.put(listPosition, new int[]{k, j, -1});
                int subItemCount = getSubItemCountForSectionAndItem(k, j);
                for (int t = 0; t < subItemCount; t++) {
                    listPosition++;
                    this.mTypeArray.put(listPosition, SUB_ITEM_VIEW_TYPE);
                    this.mPositionArray.put(listPosition, new int[]{k, j, t});
                }
            }
            // Steps past the section's last row so the next header gets a fresh position; a
            // section with no items still takes one position for its header.
            listPosition++;
        }
        return listPosition;
    }

    public final Object getItem(int i) {
        return getItem(getSectionForPosition(i), getPositionInSectionForPosition(i), getSubitemPositionInSectionAndItemForPosition(i));
    }

    public final long getItemId(int i) {
        return getItemId(getSectionForPosition(i), getPositionInSectionForPosition(i), getSubitemPositionInSectionAndItemForPosition(i));
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // A position missing from the map reads as 0, which equals HEADER_VIEW_TYPE, so it is
        // drawn as the header of section 0. Any type other than header or item falls through to
        // the sub-item view.
        int tType = this.mTypeArray.get(position);
        if (tType == HEADER_VIEW_TYPE) {
            return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
        }
        if (tType == ITEM_VIEW_TYPE) {
            return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
        }
        return getSubitemView(getSectionForPosition(position), getPositionInSectionForPosition(position), getSubitemPositionInSectionAndItemForPosition(position), convertView, parent);
    }

    public int getViewTypeCount() {
        return 3;
    }

    public int getItemViewType(int position) {
        return this.mTypeArray.get(position);
    }

    /**
     * Returns 0, the first section, for an unmapped position, while the two lookups below return
     * -1 in that case.
     */
    public final int getSectionForPosition(int pos) {
        int[] tArr = this.mPositionArray.get(pos);
        if (tArr != null) {
            return tArr[0];
        }
        return 0;
    }

    public int getPositionInSectionForPosition(int position) {
        int[] tArr = this.mPositionArray.get(position);
        if (tArr != null) {
            return tArr[1];
        }
        return -1;
    }

    public int getSubitemPositionInSectionAndItemForPosition(int position) {
        int[] tArr = this.mPositionArray.get(position);
        if (tArr != null) {
            return tArr[2];
        }
        return -1;
    }

    public boolean isSectionHeader(int pos) {
        return this.mTypeArray.get(pos) == HEADER_VIEW_TYPE;
    }

    public abstract int getCountForSection(int i);

    public abstract Object getItem(int i, int i2, int i3);

    public abstract long getItemId(int i, int i2, int i3);

    public abstract View getItemView(int i, int i2, View view, ViewGroup viewGroup);

    public abstract int getSectionCount();

    public abstract View getSectionHeaderView(int i, View view, ViewGroup viewGroup);

    /**
     * Every header reports view type 0.
     */
    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    public abstract int getSubItemCountForSectionAndItem(int i, int i2);

    public abstract View getSubitemView(int i, int i2, int i3, View view, ViewGroup viewGroup);
}
