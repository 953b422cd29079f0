/*
 * Shows a folder's documents, each wrapped with a selection flag, as rows with icon, name, size
 * and time. Outside edit mode, a tap opens an OpenFileSelectorDialog for the file and a long press
 * reports the position through documentOnLongClickCallback. In edit mode, set through setIsEdit, a
 * tap flips the item's isSelected flag, redraws its mark and reports the position through
 * OnClickCallback. Both callbacks are invoked directly, so each has to be set through its setter
 * before rows can be touched in the mode that uses it.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.DocumentFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OpenFileSelectorDialog;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {

    private Context mContext;
    private List<DocumentFragment.DocumentFragmentInfo> documentInfoList;
    private boolean isEdit = false;
    private RootInfo rootInfo;

    public DocumentAdapter(Context context, RootInfo _rootInfo, List<DocumentFragment.DocumentFragmentInfo> dataList) {
        this.mContext = context;
        // Kept by reference, so the selection flags flipped here are the fragment's own objects.
        // Items added or removed there show up after a notify call.
        this.documentInfoList = dataList;
        rootInfo = _rootInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_docby_document, viewGroup, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DocumentFragment.DocumentFragmentInfo documentFragmentInfo = documentInfoList.get(position);
        DocumentInfo info = documentFragmentInfo.documentInfo;

        holder.iv_archives_img.setImageDrawable(IconUtils.loadMimeIcon(mContext, info.mimeType));
        holder.tv_archives_name.setText(info.displayName);
        holder.tv_des_2.setText(StringUtils.getTimeString(info.lastModified));
        holder.tv_des_1.setText(StringUtils.FormetFileSize(info.size));
        // Only the visibility of the mark depends on the mode; its image always follows the item's
        // flag, so entering edit mode shows existing selections at once.
        if (isEdit) {
            holder.iv_selected.setVisibility(View.VISIBLE);
        } else {
            holder.iv_selected.setVisibility(View.GONE);
        }
        if (documentFragmentInfo.isSelected) {
            holder.iv_selected.setImageResource(R.drawable.btn_select);
        } else {
            holder.iv_selected.setImageResource(R.drawable.btn_unselect);
        }

    }

    @Override
    public int getItemCount() {
        return documentInfoList != null ? documentInfoList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for directories and 2 otherwise; the types only separate recycling pools, since
        // both use one layout.
        DocumentInfo data = documentInfoList.get(position).documentInfo;
        if (data.isDirectory()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * The mode is applied on bind, so visible rows change only once the owner calls a notify
     * method.
     */
    public void setIsEdit(boolean _isEdit) {
        this.isEdit = _isEdit;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_archives_img;
        private TextView tv_archives_name, tv_des_1, tv_des_2;
        private ImageView iv_selected;

        public ViewHolder(final View itemView, int viewType) {
            super(itemView);

            iv_archives_img = (ImageView) itemView.findViewById(R.id.iv_archives_img);
            tv_archives_name = (TextView) itemView.findViewById(R.id.tv_archives_name);
            tv_des_1 = (TextView) itemView.findViewById(R.id.recent_item_1);
            tv_des_2 = (TextView) itemView.findViewById(R.id.recent_item_2);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selector);


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false in edit mode leaves the long press unconsumed, so Android
                    // performs a normal click on release and the press toggles selection like a
                    // tap. For example, in edit mode a long press on row 3 flips its flag and
                    // calls onClickCallback with 3.
                    if (!isEdit) {
                        int position = getAdapterPosition();
                        // A holder with no bound item reports -1 and is skipped here, yet the
                        // press is still consumed.
                        if (position < documentInfoList.size() && position >= 0)
                            onLongClickCallback.onLongClick(position);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The holder may no longer be bound to an item (e.g. during removal)
                    if (position < 0 || position >= documentInfoList.size()) {
                        return;
                    }
                    DocumentFragment.DocumentFragmentInfo documentFragmentInfo = documentInfoList.get(position);
                    final DocumentInfo info = documentFragmentInfo.documentInfo;
                    // The flag is flipped on the shared list item and the image is set directly,
                    // so the row updates without a rebind before the callback learns the position.
                    if (isEdit) {
                        if (position < documentInfoList.size() && position >= 0) {
                            if (documentFragmentInfo.isSelected) {
                                documentFragmentInfo.isSelected = false;
                            } else {
                                documentFragmentInfo.isSelected = true;
                            }
                            if (documentFragmentInfo.isSelected) {
                                iv_selected.setImageResource(R.drawable.btn_select);
                            } else {
                                iv_selected.setImageResource(R.drawable.btn_unselect);
                            }
                            onClickCallback.onClick(position);
                        }
                    } else {
                        // A new dialog is built for each tap, from the context given to the
                        // constructor.
                        new OpenFileSelectorDialog(mContext, info).show();
                    }
                }
            });

        }
    }

    private documentOnLongClickCallback onLongClickCallback;

    public interface documentOnLongClickCallback {
        void onLongClick(int position);
    }

    /**
     * Called from the long-press handler only when edit mode is off.
     */
    public void setOnLongCallback(documentOnLongClickCallback _onLongClickCallback) {
        this.onLongClickCallback = _onLongClickCallback;
    }

    private OnClickCallback onClickCallback;

    public interface OnClickCallback {
        void onClick(int _position);
    }

    /**
     * Called only in edit mode, after the tapped item's flag has been flipped.
     */
    public void setOnCallback(OnClickCallback _onClickback) {
        this.onClickCallback = _onClickback;
    }

}
