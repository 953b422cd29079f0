/*
 * Shows details of one image: a thumbnail, its path, formatted size, last-modified time and pixel
 * dimensions. Everything is filled in once from the DocumentInfo given to the constructor when
 * onCreate builds the view, and the OK button closes the dialog.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

public class ImagesDetailsDialog extends Dialog implements View.OnClickListener {
    private DocumentInfo info;
    private Context mContext;
    private ImageView dialog_img;
    private TextView dialog_img_path,image_size_text,date_taken_text,resolution_text;
    private View ok_btn;

    public ImagesDetailsDialog(@NonNull Context context, DocumentInfo info) {
        super(context);
        this.mContext = context;
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_img_details);
        initView();
    }

    private void initView() {
        dialog_img = findViewById(R.id.dialog_img);
        dialog_img_path = findViewById(R.id.dialog_img_path);
        image_size_text = findViewById(R.id.image_size_text);
        date_taken_text = findViewById(R.id.date_taken_text);
        resolution_text = findViewById(R.id.resolution_text);
        ok_btn = findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);
        // Glide loads the thumbnail asynchronously from info.path as a bitmap, showing the default
        // icon while loading and the failure icon if the load fails.
        GlideApp.with(mContext).asBitmap().load(info.path).placeholder(R.drawable.ic_image_details_default).error(R.drawable.ic_image_details_failed).into(dialog_img);
        dialog_img_path.setText(info.path);
        image_size_text.setText(StringUtils.FormetFileSize(info.size));
        date_taken_text.setText(StringUtils.getTimeString(info.lastModified));
        // The resolution is read from the file itself here, separately from the Glide load.
        getImageWidthHeight(info.path,resolution_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ok_btn:
                    dismiss();
                break;
        }
    }
    /**
     * Reads only the image's bounds: with inJustDecodeBounds set, decodeFile fills outWidth and
     * outHeight without allocating pixels, and the label is written as width then height, such as
     * 4000x3000.
     */
    public static void getImageWidthHeight(String path, TextView textView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String height = options.outHeight + "";
        String width = options.outWidth + "";
        textView.setText(width+"x"+height);
    }
}
