/*
 * Shows the apps a file can be handed to, one row per ResolveInfo with the app's icon and label
 * read from the PackageManager. Each holder carries a click handler that looks up the ResolveInfo
 * at the clicked position and passes it to the AdapterListener, if one has been set.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;

import java.util.List;

public class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.ViewHolder> {

    private List<ResolveInfo> resolveInfos;
    private AdapterListener adapterListener;
    private Context ctx;

    /**
     * Keeps resolveInfos by reference; getItemCount and the click handler read it directly, so it
     * must not be null.
     */
    public SelectorAdapter(Context ctx, DocumentInfo documentInfo, List<ResolveInfo> resolveInfos) {
        this.ctx = ctx;
        this.resolveInfos = resolveInfos;
    }

    @Override
    public SelectorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_item, parent, false);
        SelectorAdapter.ViewHolder viewHolder = new SelectorAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SelectorAdapter.ViewHolder holder, int position) {
        // Icon and label are loaded from the PackageManager on every bind.
        PackageManager packageManager = ctx.getPackageManager();

        ResolveInfo resolveInfo = resolveInfos.get(position);

        holder.iv_app.setImageDrawable(resolveInfo.loadIcon(packageManager));
        holder.tv_name.setText(resolveInfo.loadLabel(packageManager).toString());
    }

    @Override
    public int getItemCount() {
        return resolveInfos.size();
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public interface AdapterListener {
        /**
         * Receives the chosen ResolveInfo itself rather than its position.
         */
        void onClick(ResolveInfo resolveInfo);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_app;
        public TextView tv_name;

        public ViewHolder(View view) {
            super(view);
            iv_app = (ImageView) view.findViewById(R.id.iv_app);
            tv_name = (TextView) view.findViewById(R.id.tv_name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns -1 once the row has left the adapter, and the
                    // list may have shrunk since binding; in either case the click is dropped.
                    if (position < resolveInfos.size() && position >= 0) {
                        if (adapterListener != null)
                            adapterListener.onClick(resolveInfos.get(position));
                    }
                }
            });
        }


    }

}
