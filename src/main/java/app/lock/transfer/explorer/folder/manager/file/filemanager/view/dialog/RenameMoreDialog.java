/*
 * Collects batch-rename rules for a list of documents and turns them into a map from documentId to
 * new display name. The dialog has two exclusive modes: a numbered mode, which takes a base name
 * plus a start number, and a prefix mode. Both modes share one suffix field. Tapping a radio icon
 * or focusing a field of the other mode switches modes through clearOne and clearTwo, which empty
 * the inputs of the mode being left so that getResult reads only the active one. On Rename,
 * getResult builds the map and ICallBack receives it, possibly null, before the dialog closes.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class RenameMoreDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * The caller's list itself, not a copy; its order decides which file gets which number in the
     * numbered mode.
     */
    private ArrayList<DocumentInfo> documentInfos;
    private ImageView iv_one;
    private ImageView iv_two;
    private EditText et_one_file_name;
    private EditText et_one_digital;
    private EditText et_two_file_name;
    private EditText et_suffix;
    /**
     * True for the numbered mode and false for the prefix mode; it starts true to match the icons
     * set in onCreate.
     */
    private boolean isSelectOne = true;
    /**
     * Optional; while it is unset, Rename only closes the dialog.
     */
    private ICallBack iCallBack;

    public RenameMoreDialog(Context context, ArrayList<DocumentInfo> items) {
        super(context);
        mContext = context;
        documentInfos = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_rename_dialog);
        iv_one = findViewById(R.id.iv_one);
        iv_two = findViewById(R.id.iv_two);
        et_one_file_name = findViewById(R.id.et_one_file_name);
        et_one_digital = findViewById(R.id.et_one_digital);
        et_two_file_name = findViewById(R.id.et_two_file_name);
        et_suffix = findViewById(R.id.et_suffix);
        iv_one.setOnClickListener(this);
        iv_two.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_rename).setOnClickListener(this);
        // Focusing a numbered-mode field while the prefix mode is active switches back. The suffix
        // field gets no listener, since it belongs to both modes.
        View.OnFocusChangeListener one = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && !isSelectOne) {
                    clearTwo();
                }
            }
        };
        View.OnFocusChangeListener two = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && isSelectOne) {
                    clearOne();
                }
            }
        };
        et_one_file_name.setOnFocusChangeListener(one);
        et_one_digital.setOnFocusChangeListener(one);
        et_two_file_name.setOnFocusChangeListener(two);
        iv_one.setImageDrawable(getContext().getResources().getDrawable(R.drawable.select_selected));
        iv_two.setImageDrawable(getContext().getResources().getDrawable(R.drawable.select_unselect));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_one:
                clearTwo();
                break;
            case R.id.iv_two:
                clearOne();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            // getResult may return null when nothing is typed or the start number is bad; the
            // callback still receives it, and the dialog closes either way.
            case R.id.tv_rename:
                if (iCallBack != null)
                    iCallBack.onOk(getResult());
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public void setiCallBack(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }

    public interface ICallBack {
        void onOk(HashMap<String, String> result);
    }

    // switches to the prefix mode and clears the numbered-name inputs
    private void clearOne() {
        if (isSelectOne) {
            // The flag flips before requestFocus, so the focus listener on et_two_file_name
            // already sees the new mode and does not call back into this method.
            isSelectOne = false;
            et_one_file_name.setText("");
            et_one_digital.setText("");
            et_one_file_name.clearFocus();
            et_one_digital.clearFocus();
            et_two_file_name.requestFocus();
            iv_one.setImageDrawable(getContext().getResources().getDrawable(R.drawable.select_unselect));
            iv_two.setImageDrawable(getContext().getResources().getDrawable(R.drawable.select_selected));
        }
    }

    // switches to the numbered-name mode and clears the prefix input
    private void clearTwo() {
        if (!isSelectOne) {
            // As in clearOne, the flag flips first, so focusing et_one_file_name does not trigger
            // a second switch.
            isSelectOne = true;
            et_two_file_name.setText("");
            et_two_file_name.clearFocus();
            et_one_file_name.requestFocus();
            iv_one.setImageDrawable(getContext().getResources().getDrawable(R.drawable.select_selected));
            iv_two.setImageDrawable(getContext().getResources().getDrawable(R.drawable.select_unselect));
        }
    }

    /**
     * Maps documentId to the new display name, or returns null when the active mode has nothing to
     * apply or its start number cannot be parsed. A repeated documentId keeps only its last entry.
     */
    private HashMap<String, String> getResult() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (isSelectOne) {
            String fileName = et_one_file_name.getText().toString();
            String digital = et_one_digital.getText().toString();
            String suffix = et_suffix.getText().toString();
            if (TextUtils.isEmpty(fileName) && TextUtils.isEmpty(digital) && TextUtils.isEmpty(suffix)) {
                return null;
            }
            int start = 1;
            // Non-digit or overflowing input gives no result. Counting starts at 1 by default: name
            // "img" with digits "5" gives img5, img6, and so on.
            if (!TextUtils.isEmpty(digital)) {
                try {
                    start = Integer.parseInt(digital);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            for (int x = 0; x < documentInfos.size(); x++) {
                DocumentInfo info = documentInfos.get(x);
                // Limit -1 keeps trailing empty parts, so the last element is always the current
                // extension: "photo.jpg" gives [photo, jpg], "a.b.txt" gives [a, b, txt] and
                // "file." gives [file, ""].
                String[] exts = info.displayName.split("[.]", -1);
                // A name without a dot gets an empty extension slot, so "readme" becomes [readme,
                // ""] and the last index can still be replaced by the suffix.
                if (exts.length == 1) {//no ext
                    String[] exts_tem = new String[exts.length + 1];
                    for (int y = 0; y < exts.length; y++) {
                        exts_tem[y] = exts[y];
                    }
                    exts_tem[exts_tem.length - 1] = "";
                    exts = exts_tem;
                }
                // A typed suffix replaces only the extension: with suffix "png", "photo.jpg" keeps
                // its base and becomes photo.png.
                if (!TextUtils.isEmpty(suffix)) {
                    exts[exts.length - 1] = suffix;
                }
                String[] temp = new String[]{"", ""};
                temp[1] = exts[exts.length - 1];//new suffix
                // Rejoins every part but the last with dots, so [a, b, txt] gives the base a.b.
                for (int y = 0; y < exts.length - 1; y++) {
                    temp[0] += exts[y];
                    if (y < exts.length - 2) temp[0] += ".";
                }
                // When a name or a number is typed, the old base is dropped and each file takes
                // the next number. Name img with no digits gives img1, img2; digits 5 with no name
                // gives 5, 6.
                if (!TextUtils.isEmpty(fileName) || !TextUtils.isEmpty(digital)) {
                    if (!TextUtils.isEmpty((fileName + start))) {
                        temp[0] = fileName + start;
                    }
                    start++;
                }
                String fileNameInput = temp[0];
                // An empty extension adds no dot, so "readme" numbered 7 under the name img
                // becomes img7.
                if (!TextUtils.isEmpty(temp[1])) {
                    fileNameInput = fileNameInput + "." + temp[1];
                }
                map.put(info.documentId, fileNameInput);
            }
        } else {
            String fileName = et_two_file_name.getText().toString();
            String suffix = et_suffix.getText().toString();
            // In this mode the number field is not read; an empty prefix and an empty suffix give
            // null.
            if (TextUtils.isEmpty(fileName) && TextUtils.isEmpty(suffix)) {
                return null;
            }
            for (int x = 0; x < documentInfos.size(); x++) {
                DocumentInfo info = documentInfos.get(x);
                String[] exts = info.displayName.split("[.]", -1);
                if (exts.length == 1) {//no ext
                    String[] exts_tem = new String[exts.length + 1];
                    for (int y = 0; y < exts.length; y++) {
                        exts_tem[y] = exts[y];
                    }
                    exts_tem[exts_tem.length - 1] = "";
                    exts = exts_tem;
                }
                if (!TextUtils.isEmpty(suffix)) {
                    exts[exts.length - 1] = suffix;
                }
                String[] temp = new String[]{"", ""};
                temp[1] = exts[exts.length - 1];//new suffix
                for (int y = 0; y < exts.length - 1; y++) {
                    temp[0] += exts[y];
                    if (y < exts.length - 2) temp[0] += ".";
                }
                // The prefix goes in front of the rebuilt base, so prefix new_ turns photo.jpg
                // into new_photo.jpg. With only a suffix typed, the base stays as it was.
                if (!TextUtils.isEmpty(fileName)) {
                    temp[0] = fileName + temp[0];
                }
                String fileNameInput = temp[0];
                if (!TextUtils.isEmpty(temp[1])) {
                    fileNameInput = fileNameInput + "." + temp[1];
                }
                map.put(info.documentId, fileNameInput);
            }
        }
        return map;
    }
}
