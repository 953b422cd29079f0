/*
 * Lists installed apps or APK files, one row each with icon, name, size, date and an optional
 * selection check mark. setDataSet replaces the whole list and sets whether names come from file
 * names or package lookups. Each bind fills text at once and starts a background task for the
 * icon, which is applied only if the holder still shows the same position. Selection flags live in
 * each FileWrap; the adapter toggles check-mark visibility and forwards clicks, long presses and
 * select-all actions to one listener.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileWrap;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.AppsProvider;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.AppUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class InstalledAppsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Each wrapper carries the document and its isSelected flag; the list is replaced wholesale by
     * setDataSet and starts out empty.
     */
    private Vector<FileWrap> fileList;
    private boolean isApkMode = false;
    private InstalledAppAdapterListener adapterClickClient;
    private boolean isSelectMode = false;

    /**
     * Stable ids are turned on here, and getItemId returns the position as the id.
     */
    public InstalledAppsAdapter(Context context) {
        this.context = context;
        fileList = new Vector<>();
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.apps_item, parent, false));
    }

    /**
     * position and info are set on the holder before initData, because the icon task started there
     * reads both.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof AppHolder) {
            AppHolder hold = (AppHolder) holder;
            hold.position = pos;
            hold.info = fileList.get(pos).documentInfo;
            hold.initData(fileList.get(pos));

            // Click and long-click report the position from this bind, not the current adapter
            // position, and do nothing when no listener is set.
            hold.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterClickClient != null)
                        adapterClickClient.onClick(pos);
                }
            });

            hold.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press is consumed only when a listener exists; otherwise false lets
                    // the system handle it normally.
                    if (adapterClickClient != null) {
                        adapterClickClient.onLongClick(pos);
                        return true;
                    }
                    return false;
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    class AppHolder extends RecyclerView.ViewHolder {
        private ImageView ivAppIcon, ivSelectBox;
        private TextView tvAppName, tvAppSize, tvAppDate;
        private DocumentInfo info;
        private int position;

        public AppHolder(View itemView) {
            super(itemView);
            ivAppIcon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            tvAppName = (TextView) itemView.findViewById(R.id.tv_app_name);
            tvAppSize = (TextView) itemView.findViewById(R.id.tv_app_size);
            tvAppDate = (TextView) itemView.findViewById(R.id.tv_app_date);
            ivSelectBox = (ImageView) itemView.findViewById(R.id.ivSelectBox);


        }

        /**
         * The icon task gets the holder and its current position; when the holder is rebound
         * before the task finishes, the positions no longer match and the result is discarded.
         */
        public void initData(FileWrap fileWrap) {

            DocumentInfo documentInfo = fileWrap.documentInfo;
            new LoadDrawableTask(context, this, position)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            try {
                // In APK mode the file's display name is shown. Otherwise summary is looked up as
                // a package name, and if the lookup fails the display name is shown instead.
                tvAppName.setText(isApkMode ? documentInfo.displayName : FileUtil.getAppNameByPackage(context, documentInfo.summary));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                tvAppName.setText(documentInfo.displayName);
            }

            tvAppSize.setText(FileUtil.FormetFileSize(documentInfo.size));
            // The check image follows the wrapper's flag on every bind, while its visibility
            // follows the adapter-wide selection mode.
            changeBoxState(fileWrap.isSelected);
            // lastModified is read as milliseconds since the epoch and shown as year-month-day in
            // the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            tvAppDate.setText(sdf.format(new Date(documentInfo.lastModified)));
            ivSelectBox.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);

        }

        public void changeBoxState(boolean isSelected)
        {
            // A filled circle marks a selected row and an empty one an unselected row.
            ivSelectBox.setImageDrawable(context.getResources().getDrawable(isSelected ? R.drawable.ic_check_circle_1 : R.drawable.ic_check_circle_blank));
        }



    }

    public void setAdapterClickClient(InstalledAppAdapterListener adapterClickClient) {
        this.adapterClickClient = adapterClickClient;
    }

    /**
     * A null list is ignored and keeps the current data and mode; otherwise the list is taken as
     * given and the whole view is refreshed.
     */
    public void setDataSet(Vector<FileWrap> fileList, boolean isApkMode) {
        if (fileList != null) {
            this.fileList = fileList;
            this.isApkMode = isApkMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Each row is marked changed so initData runs again and makes the check mark visible;
     * hideSelectBox does the same to hide it.
     */
    public void showSelectBox() {
        isSelectMode = true;
        for (int i = 0 ; i < getItemCount() ; i++)
            notifyItemChanged(i);
    }

    public void hideSelectBox() {
        isSelectMode = false;
        for (int i = 0 ; i < getItemCount() ; i++)
            notifyItemChanged(i);
    }

    /**
     * Selecting all is left to the listener, which must be set, since it is called directly.
     */
    public void selectAll() {
        adapterClickClient.onSelectAll();
    }



    public Vector<FileWrap> getDataSet()
    {
        return fileList;
    }


    /**
     * The listener is told first, then every flag is cleared and the views are refreshed.
     */
    public void unselectAll() {
        adapterClickClient.onUnselectAll();
        for (FileWrap wrap : fileList) {
            wrap.isSelected = false;
            notifyDataSetChanged();
        }

    }

    /**
     * Adds select-all and unselect-all events to the click and long-click events of the file
     * adapter's listener.
     */
    public interface InstalledAppAdapterListener extends FileAdapter.AdapterClickListener {
        void onSelectAll();
        void onUnselectAll();
    }

    /**
     * The position is returned as the id, matching the stable ids set in the constructor.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Loads one row's icon off the main thread. The context is held weakly, and a null context
     * gives no icon.
     */
    private static class LoadDrawableTask extends AsyncTask<Void, Void, Drawable> {

        private WeakReference<Context> contextRef;

        private AppHolder holder;
        private int position;

        public LoadDrawableTask(Context context, AppHolder holder, int position) {
            contextRef = new WeakReference<>(context);

            this.holder = holder;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            if (contextRef.get() != null) {
                // The icon is first looked up by the package taken from the document id.
                Drawable icon = AppUtil.getPackageIcon(contextRef.get(), AppsProvider.getPackageForDocId(holder.info.documentId));
                // When that finds nothing, the file at the document's path is parsed as an APK.
                // Its source paths are set to that file so loadIcon can read the icon from it.
                if (icon == null) {
                    PackageManager pm = contextRef.get().getPackageManager();
                    if (pm != null) {
                        PackageInfo packageInfo = null;
                        try {
                            packageInfo = pm.getPackageArchiveInfo(holder.info.path, 0);
                            packageInfo.applicationInfo.sourceDir = holder.info.path;
                            packageInfo.applicationInfo.publicSourceDir = holder.info.path;
                            icon = packageInfo.applicationInfo.loadIcon(pm);
                        } catch (Exception e) {
                            // A parse or load failure is printed and the icon stays null, which
                            // leads to the grey APK icon.
                            e.printStackTrace();
                        }
                    }
                }
                return icon;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            // If the holder was rebound to another position while loading, the result is dropped
            // so it cannot overwrite the newer row's icon.
            if (this.holder.position == position) {
                if (drawable != null) {
                    this.holder.ivAppIcon.setImageDrawable(drawable);
                } else {
                    this.holder.ivAppIcon.setImageResource(R.drawable.ic_apk_icon_grey);
                }
            }
        }
    }
}
