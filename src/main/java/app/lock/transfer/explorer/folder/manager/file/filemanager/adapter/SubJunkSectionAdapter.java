/*
 * Feeds a three-level pinned-header list of scan results. Sections are JunkSectionItemNode
 * entries, items are their display items cast to JunkItemNode, and sub items are JunkListDetail
 * entries that exist only when an item's displayMode is 1. getItem resolves all three levels from
 * section, position and subPosition, with -1 meaning stop at the level above. The three view
 * builders tag their roots with a row type so that convertView is reused only for the same kind of
 * row. The value set by setScanStatus decides whether headers show progress or sizes and whether
 * header clicks do anything. Row and check clicks are forwarded to the list's item-click listener
 * and to the OnCheckChangedListener, and check and uncheck update the checkType values the views
 * render.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.JunkScanActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListDetail;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListModel;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkSectionItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.BitmapImageCache;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.JunkScanUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.SubPinnedHeaderListView;

import com.androidquery.AQuery;

import java.util.List;

public class SubJunkSectionAdapter extends SubSectionedBaseAdapter {

    private List<JunkSectionItemNode> contents;
    private Context mContext;
    private SubJunkSectionAdapter.OnCheckChangedListener mOnCheckChangedListener;
    /**
     * One loading state per section index, 0 to 3 only, all LOADING at start; headers read it only
     * while status is not 3.
     */
    private JunkStatus[] statusIntegers;
    /**
     * Scan state from setScanStatus, starting at 1; only the value 3 makes headers show sizes,
     * arrows and checks and enables their clicks.
     */
    private int status = 1;


    public SubJunkSectionAdapter(Context context, List<JunkSectionItemNode> nodeList) {
        contents = nodeList;
        mContext = context;

        statusIntegers = new JunkStatus[4];
        statusIntegers[0] = JunkStatus.LOADING;
        statusIntegers[1] = JunkStatus.LOADING;
        statusIntegers[2] = JunkStatus.LOADING;
        statusIntegers[3] = JunkStatus.LOADING;
    }

    public enum JunkStatus {
        LOADING,
        COMPLETE
    }

    @Override
    public int getSectionCount() {
        return contents.size();
    }

    @Override
    public int getCountForSection(int section) {
        return contents.get(section).getDisplayItems().size();
    }

    @Override
    public SubPinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
        // Returns a listener field inherited from the base class; this class does not assign it.
        return mOnSubViewClickListener;
    }


    @Override
    public int getClickSubViewResId() {
        // Names the header's expand area, the same view the header binds as mEnd.
        return R.id.expand_icon;
    }

    public void setOnCheckChangedListener(OnCheckChangedListener onCheckChangedListener) {
        mOnCheckChangedListener = onCheckChangedListener;
    }

    /**
     * Position -1 returns the section node. SubPosition -1 returns the display item at position.
     * Otherwise it returns the detail at subPosition, or null when that item's displayMode is not
     * 1. For example, getItem(0, 2, -1) is the third display item of section 0.
     */
    @Override
    public Object getItem(int section, int position, int subPosition) {
        if (position == -1) {
            return contents.get(section);
        } else if (subPosition == -1) {
            return contents.get(section).getDisplayItems().get(position);
        } else {
            JunkItemNode junkItemNode = (JunkItemNode) contents.get(section).getDisplayItems().get(position);
            if (junkItemNode.content.displayMode == 1) {

                return junkItemNode.getExpandableDiaplayContent().get(subPosition);
            } else {
                return null;
            }
        }
    }

    @Override
    public long getItemId(int section, int position, int subPosition) {
        // Every header, item and sub item reports id 0.
        return 0;
    }

    @Override
    public int getSubItemCountForSectionAndItem(int section, int position) {
        // Items with displayMode 1 expose their expandable detail list; all others report zero sub
        // rows, matching the null that getItem returns for them.
        JunkItemNode junkItemNode = (JunkItemNode) contents.get(section).getDisplayItems().get(position);
        if (junkItemNode.content.displayMode == 1) {
            return junkItemNode.getExpandableDiaplayContent().size();
        } else {
            return 0;
        }
    }

    @Override
    public View getItemView(final int section, int position, View convertView, final ViewGroup parent) {
        // Item rows address display items, so subPosition -1 stops the lookup at the JunkItemNode.
        final JunkItemNode item = (JunkItemNode) getItem(section, position, -1);

        View view = null;
        // A null display item yields a blank View that carries no row-type tag.
        if (item == null) {
            view = new View(mContext);
            return view;
        }
        // the tag key R.id.tag_junk_row_type holds the row type: 0 header, 1 item, 2 sub item
        if (convertView == null || (Integer) convertView.getTag(R.id.tag_junk_row_type) != 1) {
            // A new item layout is inflated when nothing can be reused or the recycled view was
            // built for another row type.
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_junk_item, null);
        } else {
            view = convertView;
        }
        JunkListModel content = item.getContent();
        View rootSubitem = view.findViewById(R.id.root_subitem);
        // Section and position are stored on the view at each bind, so the click handler reads the
        // row's current coordinates even after the view is recycled.
        rootSubitem.setTag(new int[]{section, position});

        rootSubitem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] data = (int[]) v.getTag();
                SubPinnedHeaderListView listView = getListView();
                // The click goes to the list's own listener as an item click, with null in place
                // of a view.
                SubPinnedHeaderListView.OnItemClickListener listener = (SubPinnedHeaderListView.OnItemClickListener) listView.getOnItemClickListener();
                if (listener != null) {
                    listener.onItemClick(listView, null, data[0], data[1], 0);
                }
            }
        });

        TextView appName = (TextView) rootSubitem.findViewById(R.id.app_name);
        appName.setText(content.appName);

        final ImageView icon = (ImageView) rootSubitem.findViewById(R.id.app_img);

        // The icon is chosen by systemType first, and mJunkType is consulted only when systemType
        // matches none of the listed values.
        if (content.systemType == 41) {
            icon.setImageResource(R.drawable.ic_junk_common_cache);
        } else if(content.systemType == 2
                  ||content.systemType == 3
                  ||content.systemType == 4
                  ||content.systemType == 5
                  ||content.systemType == 6){
            icon.setImageResource(R.drawable.ic_junk_folder);
        } else {
            if (content.mJunkType == 23) {
                AQuery aq = new AQuery(view);
                // AQuery loads the image at content.path into app_img asynchronously, with memory
                // and file caching enabled, a target width of 100 and the default app icon as
                // fallback.
                aq.id(R.id.app_img).image(content.path, true, true, 100,
                        android.R.drawable.sym_def_app_icon);
            } else if (content.mJunkType == 5) {

                // The APK icon is cached on the model in iconDraw, so the archive is parsed only
                // on the first bind of this entry. For a non-empty path getApkIcon always returns
                // a drawable, so the default-icon branch is reached only for an empty path.
                if (content.iconDraw==null)
                    content.iconDraw = getApkIcon(content.path);
                if (content.iconDraw != null) {
                    icon.setImageDrawable(content.iconDraw);
                } else {
                    icon.setImageResource(android.R.drawable.sym_def_app_icon);
                }
            } else if (content.mJunkType == 22) {
                Bitmap bitMap;
                // A 60x60 micro video thumbnail is built from the path on every bind, and it is
                // set only when not null.
                bitMap = JunkScanUtil.getVideoThumbnail(content.path, 60, 60,
                        MediaStore.Images.Thumbnails.MICRO_KIND);
                if (bitMap != null) {
                    icon.setImageBitmap(bitMap);
                }
            } else if (content.mJunkType == 3) {
                icon.setImageResource(R.drawable.ic_junk_folder);
            } else if (content.mJunkType == 1) {
                if (TextUtils.isEmpty(content.packageName)) {
                    icon.setImageResource(android.R.drawable.sym_def_app_icon);
                }else{
                    if (content.iconDraw==null){
                        // This cast requires the adapter's context to be a JunkScanActivity, and
                        // any other context throws ClassCastException. A drawable that is found is
                        // cached on the model for later binds.
                        Drawable drawable = ((JunkScanActivity) mContext).getAppDrawable(content.packageName);
                        if (drawable== null) {
                            icon.setImageResource(android.R.drawable.sym_def_app_icon);
                        }else{
                            content.iconDraw = drawable;
                            icon.setImageDrawable(content.iconDraw);
                        }

                    }else{

                        icon.setImageDrawable(content.iconDraw);

                    }

                }
            } else {
                final String pkgName = item.getContent().packageName;

                // The package-name tag lets the asynchronous callback detect that this ImageView
                // has since been rebound to another row.
                icon.setTag(pkgName);
                Bitmap appIcon = null;
                PackageManager pkgMangager = mContext.getPackageManager();
                try {
                    // Asks BitmapImageCache for a 40dp square icon of the package. The returned
                    // value is set at once on API 16 and above, and the callback sets any bitmap
                    // it delivers later.
                    appIcon = (Bitmap) BitmapImageCache.getInstance().loadImage(pkgName, StringUtils.dpToPx(mContext, 40), StringUtils.dpToPx(mContext, 40), pkgMangager, null, new BitmapImageCache.NativeImageCallBack() {
                        @Override
                        public void onImageLoader(Bitmap bitmap, String url) {

                            ImageView tempView = icon;
                            if (bitmap != null && tempView != null) {

                                String objPkgTag = String.valueOf(icon.getTag());
                                // Applies the bitmap only while the view's tag still equals this
                                // row's package name, so a recycled view does not show another
                                // row's icon.
                                if (TextUtils.equals(objPkgTag, pkgName)) {
                                    tempView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });

                    if (null != icon && Build.VERSION.SDK_INT >= 16) {
                        icon.setImageBitmap(appIcon);
                    }
                } catch (Exception ex) {
                }
            }
        }


        TextView adviceView = (TextView) rootSubitem.findViewById(R.id.advice);
        adviceView.setVisibility(View.VISIBLE);
        // The advice text is resolved by the model from its advice field, using the context.
        adviceView.setText(content.getAdvice(mContext, content.advice));


        TextView size = (TextView) rootSubitem.findViewById(R.id.size);
        size.setText(StringUtils.valueToDiskSize(content.size));

        ImageView check = (ImageView) rootSubitem
                .findViewById(R.id.subitem_check);
        check.setVisibility(View.VISIBLE);

        // Tagged with section and position like the row root, so the handler reports the row's
        // current coordinates.
        check.setTag(new int[]{section, position});
        // At item level only checkType 2 shows the checked image; any other value shows unchecked.
        if (item.checkType == 2) {
            check.setImageResource(R.drawable.icon_check);

        } else {
            check.setImageResource(R.drawable.icon_uncheck);

        }
        check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int[] paths = (int[]) v.getTag();
                // Passes the desired new state: true unless the item is already fully checked, so
                // checkType 0 gives true and 2 gives false. setOnCheckChangedListener must have
                // been called before a click arrives.
                mOnCheckChangedListener.onCheckChanged(v,
                        SubJunkSectionAdapter.this, paths[0], paths[1],
                        item.checkType != 2);

            }
        });
        View clickSubView = view.findViewById(R.id.iv_junk_item_expand);
        clickSubView.setVisibility(View.INVISIBLE);
        // The expand arrow is visible only for displayMode 1 items that are not expanded. In every
        // other case it stays INVISIBLE and keeps its space in the layout.
        if (item.content.displayMode == 1) {
            if (item.isExpandableStatus()) {

                clickSubView.setVisibility(View.INVISIBLE);
            } else {
                clickSubView.setVisibility(View.VISIBLE);
            }

        }
        view.setTag(R.id.tag_junk_row_type, 1);
        return view;
    }

    /**
     * Loads the icon of an APK file through getPackageArchiveInfo, so the package need not be
     * installed. Returns null for an empty path. Otherwise it returns the archive's icon, or the
     * system default app icon when the archive can't be read, yields no icon or any exception
     * occurs.
     */
    protected Drawable getApkIcon(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        try {
            PackageInfo info = mContext.getPackageManager()
                    .getPackageArchiveInfo(path,
                            PackageManager.GET_ACTIVITIES);
            Drawable icon = null;
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                if (Build.VERSION.SDK_INT >= 8) {
                    // Pointing both source directories at the archive lets loadIcon read resources
                    // from the APK file itself.
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                }

                icon = appInfo.loadIcon(mContext.getPackageManager());
            }

            if (icon == null){
                icon = mContext.getResources().getDrawable(
                        android.R.drawable.sym_def_app_icon);
            }

            return icon;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContext.getResources().getDrawable(
                android.R.drawable.sym_def_app_icon);
    }

    /**
     * Looks up an installed package's icon, with GET_UNINSTALLED_PACKAGES so that packages removed
     * but with their data kept are also found. Returns null for an empty name or when the lookup
     * throws, for example for an unknown package.
     */
    protected Drawable getPackageIcon(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return null;
        try {
            PackageManager mPackageManager = mContext.getPackageManager();
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo == null) {
                return null;
            } else {
                return appInfo.loadIcon(mPackageManager);
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, final ViewGroup parent) {
        // Position -1 makes getItem return the JunkSectionItemNode itself.
        final JunkSectionItemNode item = (JunkSectionItemNode) getItem(section, -1, -1);
        View view = null;
        if (item == null) {

            view = new View(mContext);
            return view;
        }
        if (convertView == null || ((Integer) convertView.getTag(R.id.tag_junk_row_type)) != 0) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_junk_section, null);

        } else {

            view = convertView;
        }
        View rootView = view.findViewById(R.id.root_item);
        View progressMaskView = view.findViewById(R.id.progressMask);
        View mEnd = view.findViewById(R.id.expand_icon);
        ImageView expandIcon = (ImageView) view.findViewById(R.id.ic_expand_arrow);
        ImageView completeIcon = (ImageView) view.findViewById(R.id.complete);
        View progressView = (View) view.findViewById(R.id.progressBar);
        TextView size = (TextView) view.findViewById(R.id.tv_junk_section_size);

        ImageView check = (ImageView) view.findViewById(R.id.check);
        TextView mTipsTem = (TextView) view.findViewById(R.id.tips_tem);
        ImageView icJunk = (ImageView) view.findViewById(R.id.ic_junk);


        // The header icon depends only on the section index: sections 0 and 3 share the cache
        // icon, and higher indexes keep the layout's icon.
        if (1 == section) {
            icJunk.setImageResource(R.drawable.ic_junk_section_files);
        } else if (0 == section) {
            icJunk.setImageResource(R.drawable.ic_junk_section_cache);
        } else if (2 == section) {
            icJunk.setImageResource(R.drawable.ic_junk_section_residual);
        } else if (3 == section) {
            icJunk.setImageResource(R.drawable.ic_junk_section_cache);
        }


        // With status 3 the header shows the section's total size, an open or closed arrow from
        // openStatus, and its check state; any other status shows the progress mask instead.
        if (status == 3) {
            progressMaskView.setVisibility(View.GONE);
            expandIcon.setVisibility(View.VISIBLE);
            mEnd.setVisibility(View.VISIBLE);
            size.setVisibility(View.VISIBLE);
            size.setText(StringUtils.valueToDiskSize(item.getContent().size));
            if (item.openStatus) {
                expandIcon.setImageResource(R.drawable.ic_junk_section_open);
            } else {
                expandIcon.setImageResource(R.drawable.ic_junk_section_closed);

            }
            if (item.checkType == 0) {
                check.setImageResource(R.drawable.icon_uncheck);

            } else if (item.checkType != 1) {
                check.setImageResource(R.drawable.icon_check);

            }
        } else {
            expandIcon.setVisibility(View.GONE);
            progressMaskView.setVisibility(View.VISIBLE);
            mEnd.setVisibility(View.GONE);
            size.setVisibility(View.GONE);
            // While scanning, each header shows the complete icon or the spinner from its own
            // statusIntegers entry, which setJunkStatus sets, so the section index must be 0 to 3
            // here.
            if (statusIntegers[section] == JunkStatus.COMPLETE) {
                completeIcon.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            } else {
                completeIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            }
        }

        // The section index is stored on the root for the click handler, which does nothing until
        // status is 3.
        rootView.setTag(Integer.valueOf(section));
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (status == 3) {
                    SubPinnedHeaderListView listView = getListView();
                    SubPinnedHeaderListView.OnItemClickListener listener = (SubPinnedHeaderListView.OnItemClickListener) listView.getOnItemClickListener();
                    if (listener != null) {
                        listener.onSectionClick(listView,
                                null, (Integer) v.getTag(), 0);
                    }
                }
            }
        });
        // Position -1 in the tag marks a whole-section check, and onCheckTitleChanged receives it
        // as its position argument.
        check.setTag(new int[]{section, -1});
        check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (status == 3) {
                    int[] paths = (int[]) v.getTag();
                    mOnCheckChangedListener.onCheckTitleChanged(v,
                            SubJunkSectionAdapter.this, paths[0], paths[1]);
                }
            }
        });


        // nameResID is passed to setText as a string resource id.
        mTipsTem.setText(item.getContent().nameResID);
        view.setTag(R.id.tag_junk_row_type, 0);
        return view;
    }


    /**
     * Sets checkType 2 on one item, or with position -1 on the section and all its items. After a
     * single-item check it recomputes the section: 0 when no item has type 2, 2 when all do, and 1
     * otherwise. For example, with three items of which two are checked, selectedCount is 2 and
     * partSelectedCount is 1, so the section becomes 1. An out-of-range position changes no item,
     * but the section is still recomputed.
     */
    public void check(int section, int position) {

        JunkSectionItemNode itemNode = (JunkSectionItemNode) getItem(section, -1, -1);
        if (position == -1) {
            itemNode.setCheckStatus(true);
            itemNode.checkType = 2;
            for (JunkItemNode item : itemNode.items) {
                item.checkType = 2;
            }

        } else {

            List<JunkItemNode> items = itemNode.getItems();
            if (items != null && items.size() > position) {
                items.get(position).checkType = 2;
            }
            int selectedCount = 0;
            int partSelectedCount = 0;
            boolean selectedAll = true;
            for (JunkItemNode item : itemNode.items) {
                if (item.checkType != 2) {
                    selectedAll = false;
                    partSelectedCount++;
                } else {
                    selectedCount++;
                }
            }
            // An empty item list passes this first test, which gives the section type 0.
            if (partSelectedCount == items.size()) {
                itemNode.checkType = 0;
            } else if (selectedCount == items.size()) {
                itemNode.checkType = 2;
            } else {// part selected
                itemNode.checkType = 1;
            }
            itemNode.setCheckStatus(selectedAll);
        }
    }

    /**
     * Mirrors check, using checkType 0. After a single-item uncheck the section type is recomputed
     * with the same rules, and setCheckStatus always receives false.
     */
    public void uncheck(int section, int position) {

        JunkSectionItemNode item = (JunkSectionItemNode) getItem(section, -1, -1);
        if (position == -1) {
            item.setCheckStatus(false);
            item.checkType = 0;
            for (JunkItemNode sectionItem : item.items) {
                sectionItem.checkType = 0;
            }

        } else {
            List<JunkItemNode> items = item.getItems();
            if (items != null && items.size() > position) {
                items.get(position).checkType = 0;
                JunkSectionItemNode itemNodes = (JunkSectionItemNode) getItem(
                        section, -1, -1);
                itemNodes.getItems().get(position).checkType = 0;
            }
            int selectedCount = 0;
            int partSelectedCount = 0;
            for (JunkItemNode itemNode : item.items) {
                if (itemNode.checkType != 2) {
                    partSelectedCount++;
                } else {
                    selectedCount++;
                }
            }
            if (partSelectedCount == items.size()) {
                item.checkType = 0;
            } else if (selectedCount == items.size()) {
                item.checkType = 2;
            } else {
                item.checkType = 1;
            }
            item.setCheckStatus(false);
        }
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(View view, SubJunkSectionAdapter adapter, int section,
                            int position, boolean isChecked);

        void onCheckTitleChanged(View view, SubJunkSectionAdapter adapter,
                                 int section, int position);
    }

    @Override
    public boolean isEmpty() {
        // Counts display items across all sections, so sections that have no items still report
        // empty.
        int count = 0;
        int section = 0;
        for (section = 0; section < getSectionCount(); section++) {
            count += getCountForSection(section);
        }
        return count == 0;
    }

    @Override
    public View getSubitemView(int section, int position, int subPosition, View convertView, ViewGroup parent) {
        // getItem returns null when the item's displayMode is not 1, and that raises
        // NullPointerException here; the list may only ask for sub rows counted by
        // getSubItemCountForSectionAndItem.
        JunkListDetail item = (JunkListDetail) getItem(section, position, subPosition);
        if (item == null) {
            throw new NullPointerException();
        }
        if (convertView == null || (Integer) convertView.getTag(R.id.tag_junk_row_type) != 2) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_junk_sub, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_junk_sub_icon);
        if (!TextUtils.isEmpty(item.pkgName)) {
            // getPackageIcon can return null, which leaves the icon empty.
            icon.setImageDrawable(getPackageIcon(item.pkgName));
        } else {
            icon.setImageResource(R.drawable.ic_junk_sub_default);
        }
        ImageView detailIcon = (ImageView) convertView.findViewById(R.id.iv_junk_sub_detail);
        TextView memo = (TextView) convertView.findViewById(R.id.tv_junk_sub_memo);
        memo.setText(item.memo);
        TextView size = (TextView) convertView.findViewById(R.id.tv_junk_sub_size);
        size.setText(StringUtils.valueToDiskSize(item.size));
        convertView.setTag(R.id.tag_junk_row_type, 2);
        return convertView;
    }

    /**
     * Only the value 3 changes how headers render and enables their row and check clicks, and
     * headers pick up the new value when they are next built.
     */
    public void setScanStatus(int type) {
        status = type;
    }

    public void setJunkStatus(int section, JunkStatus status) {
        try {
            // A section outside 0 to 3 throws ArrayIndexOutOfBoundsException, which is caught, so
            // the call has no effect.
            statusIntegers[section] = status;
        } catch (Exception e) {
        }
    }

}
