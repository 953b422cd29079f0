/*
 * The grid items come from ImageEditAdapter, which reports a tapped position through
 * onClickCallback. That callback sends the selected documents and the tapped target to the hosting
 * Context as a move request, then closes the dialog and forwards the same position to the second
 * callback set by setImageOnCallback2. mType picks both the title and the request's delete flag;
 * the two lists are held by reference and not copied here.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.ImageEditAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a target from a two-column grid of imageInfoList for a copy (111) or move
 * (112) of selectEditList.
 */
public class ImagesEditDialog extends Dialog implements  View.OnClickListener {

    private Context mContext;
    private ImageEditAdapter editAdapter;
    private List<DocumentInfo> imageInfoList;
    private List<DocumentInfo> selectEditList;
    private TextView dialog_tv_title,dialog_tv_cancel;
    private RecyclerView recyclerView;
    /**
     * 111 for copy, 112 for move; any other value leaves the layout's default title and sends no
     * request, but a tap still closes the dialog and calls the second callback.
     */
    private int mType;

    public ImagesEditDialog(@NonNull Context context, List<DocumentInfo> imageInfoList,List<DocumentInfo> selectEditList, int mType) {
        super(context);
        this.mContext = context;
        this.imageInfoList = imageInfoList;
        this.mType = mType;
        this.selectEditList = selectEditList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_img_edit);
        initView();
    }

    private void initView() {
        dialog_tv_title = findViewById(R.id.dialog_tv_title);
        switch (mType){
            case 111: // copy
                dialog_tv_title.setText(R.string.menu_copy);
                break;
            case 112: // move
                dialog_tv_title.setText(R.string.menu_move);
                break;
        }

        recyclerView = findViewById(R.id.image_edit_recyclerView);
        dialog_tv_cancel = findViewById(R.id.dialog_tv_cancel);
        dialog_tv_cancel.setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(mContext,2));
        editAdapter = new ImageEditAdapter(mContext,imageInfoList);
        editAdapter.setImageOnCallback(onClickCallback);
        recyclerView.setAdapter(editAdapter);
    }

    /**
     * Created as a field initializer, so it exists before onCreate hands it to the adapter.
     */
    private ImageEditAdapter.DialogImageOnClickCallback onClickCallback = new ImageEditAdapter.DialogImageOnClickCallback() {
        @Override
        public void onClick(int position) {
            switch (mType){
                case 111: // copy
                    // The Context must implement IOperate, or nothing is requested. selectEditList
                    // must really be an ArrayList, or the cast throws ClassCastException. The
                    // boolean is the host's deleteAfter: false for copy and true for move.
                    if (mContext instanceof IOperate){
                        ((IOperate) mContext).onMoveRequested((ArrayList<DocumentInfo>) selectEditList,imageInfoList.get(position),false, null);
                    }
                    break;
                case 112: // move
                    if (mContext instanceof IOperate){
                        ((IOperate) mContext).onMoveRequested((ArrayList<DocumentInfo>) selectEditList,imageInfoList.get(position),true, null);
                    }
                    break;
            }
            // Order on each tap: request the operation, dismiss, then pass the same position to
            // onClickCallback2, which is called without a check and so must be set before the grid
            // is tapped.
            dismiss();
            onClickCallback2.onClick(position);
        }
    };

    public interface DialogImageOnClickCallback2{
        void onClick(int position);
    }

    /**
     * Receives the tapped position after the dialog closes; set by setImageOnCallback2.
     */
    private DialogImageOnClickCallback2 onClickCallback2;

    public void setImageOnCallback2(DialogImageOnClickCallback2 imageOnCallback) {
        this.onClickCallback2 = imageOnCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel only closes the dialog; neither callback runs.
            case R.id.dialog_tv_cancel:
                    dismiss();
                break;
        }
    }
}
