/*
 * Shows the properties of trashed items and lets the user restore them or cancel. A caller sets
 * the items with setDocWraps and an optional OnRestoreListener, then shows the dialog.
 * onCreateView picks a detailed layout for exactly one item and a summary layout otherwise, and
 * initViews fills it in. The details come from the stored file at each item's mask path, while the
 * type lookup and the location line use the original path. The dialog has no title and cannot be
 * cancelled by back or outside touches, so one of its two buttons must close it.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.TrashBinFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrashBinPropertiesDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Starts as an empty list so the size checks work even if setDocWraps was never called;
     * setDocWraps replaces it with the caller's list, not a copy.
     */
    private List<TrashBinFragment.DocWrap> docWraps = new ArrayList<>();

    private ImageView ivIcon;
    private TextView tvFileName;
    private TextView tvContains;

    private TextView tvType;
    private TextView tvSize;
    private TextView tvPath;
    private TextView tvModified;
    private TextView tvReadable;
    private TextView tvWritable;

    private TextView tvCancel;
    private TextView tvRestore;

    /**
     * May stay null; the buttons then only close the dialog.
     */
    private OnRestoreListener onRestoreListener;

    public static TrashBinPropertiesDialog newInstance() {
        return new TrashBinPropertiesDialog();
    }

    public void setDocWraps(List<TrashBinFragment.DocWrap> docWraps) {
        this.docWraps = docWraps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a size of exactly one takes the single layout. Zero and two or more both take the
        // multi layout, whose initViews branch handles the empty case.
        View view = inflater.inflate(docWraps.size() == 1 ? R.layout.trash_bin_properties_dialog_single : R.layout.trash_bin_properties_dialog_multi, container, false);
        initViews(view, docWraps.size() == 1);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the listener runs. With an empty list, as after a
        // recreation, the buttons only close it.
        dismiss();
        if (!docWraps.isEmpty()) {
            switch (view.getId()) {
                case R.id.tv_cancel:
                    if (onRestoreListener != null) onRestoreListener.onCancel();
                    break;
                case R.id.tv_restore:
                    if (onRestoreListener != null) onRestoreListener.onRestore();
                    break;
            }
        }
    }


    private void initViews(View view, boolean isSingle) {
        if (isSingle) {
            // The mask path's file supplies the folder check, thumbnail, size, date and access
            // flags shown below.
            File file = new File(docWraps.get(0).getMaskPath());
            ivIcon = view.findViewById(R.id.iv_icon);
            tvFileName = view.findViewById(R.id.tv_file_name);

            tvType = view.findViewById(R.id.tv_type);
            tvSize = view.findViewById(R.id.tv_size);
            tvPath = view.findViewById(R.id.tv_path);
            tvModified = view.findViewById(R.id.tv_modified);
            tvReadable = view.findViewById(R.id.tv_readable);
            tvWritable = view.findViewById(R.id.tv_writable);

            tvCancel = view.findViewById(R.id.tv_cancel);
            tvRestore = view.findViewById(R.id.tv_restore);

            tvCancel.setOnClickListener(this);
            tvRestore.setOnClickListener(this);

            // The extension and MIME type come from the original path rather than the mask path.
            String extFromMimeType = MimeTypeMap.getFileExtensionFromUrl(docWraps.get(0).getOriginalPath());
            String mimeTypeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extFromMimeType);


            Drawable mimePlaceHolder = null;
            // The placeholder is the folder drawable for a folder. Otherwise it is the icon
            // IconUtils returns for the MIME type, which is null when MimeTypeMap knows no type
            // for the extension.
            if (file.isDirectory()) {
                mimePlaceHolder = ContextCompat.getDrawable(getContext(), R.drawable.app_ic_folder_open);
            } else {
                mimePlaceHolder = IconUtils.loadMimeIcon(view.getContext(), mimeTypeFromExt, true);
            }

            // The icon is set only when either lookup finds an extension in the original path;
            // otherwise ivIcon keeps the layout's own image, even for a folder.
            if (!TextUtils.isEmpty(extFromMimeType)||!TextUtils.isEmpty(FileUtils.getExtFromFilename(docWraps.get(0).getOriginalPath()))) {
                // Image and video types load a thumbnail of the stored file through Glide, caching
                // the transformed result on disk and showing the placeholder meanwhile; other
                // types show the placeholder alone.
                if (!TextUtils.isEmpty(mimeTypeFromExt) && (mimeTypeFromExt.startsWith("video") || mimeTypeFromExt.startsWith("image"))) {
                    GlideApp.with(view.getContext()).load(file).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(mimePlaceHolder).into(ivIcon);
                } else {
                    ivIcon.setImageDrawable(mimePlaceHolder);
                }
            }


            // The name shown comes from the item's getFile, not from the mask path's file.
            tvFileName.setText(docWraps.get(0).getFile().getName());
            tvType.setText(getString(R.string.type, file.isDirectory() ? getString(R.string.folder) : getString(R.string.file)));
            tvSize.setText(getString(R.string.size, FileUtil.FormetFileSize(file.length())));
            tvPath.setText(getString(R.string.location, docWraps.get(0).getOriginalPath()));
            tvModified.setText(getString(R.string.Modification_date, FileUtil.getFileLastModifiedTime(file)));
            // Readable and writable appear as the literal words true or false, checked on the
            // stored file.
            tvReadable.setText(getString(R.string.readable, file.canRead() ? "true" : "false"));
            tvWritable.setText(getString(R.string.writable, file.canWrite() ? "true" : "false"));

        } else {
            ivIcon = view.findViewById(R.id.iv_icon);
            tvFileName = view.findViewById(R.id.tv_file_name);
            tvContains = view.findViewById(R.id.tv_contains);
            tvSize = view.findViewById(R.id.tv_size);

            view.findViewById(R.id.tv_cancel).setOnClickListener(this);
            view.findViewById(R.id.tv_restore).setOnClickListener(this);

            // The buttons are wired before this return; while the list is empty they only close
            // the dialog.
            if (docWraps.isEmpty()) return;

            // The summary shows a folder icon, a fixed title and the item count. The total is the
            // sum of the stored files' lengths, and a missing file adds 0 bytes.
            ivIcon.setImageResource(R.drawable.app_ic_folder_open);
            tvFileName.setText(R.string.list_of_mixed_files);
            tvContains.setText(getString(R.string.contain__, docWraps.size()));
            long size = 0L;
            for (TrashBinFragment.DocWrap wrap : docWraps) {
                File file = new File(wrap.getMaskPath());
                size += file.length();
            }
            tvSize.setText(getString(R.string.size, FileUtil.FormetFileSize(size)));
        }
    }


    public void setOnRestoreListener(OnRestoreListener onRestoreListener) {
        this.onRestoreListener = onRestoreListener;
    }

    public interface OnRestoreListener {
        void onCancel();

        void onRestore();
    }
}
