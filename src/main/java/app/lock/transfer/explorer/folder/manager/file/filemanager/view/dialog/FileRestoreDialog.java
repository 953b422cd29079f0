/*
 * Restores entries from the trash bin in the background while a non-cancelable dialog shows a
 * progress bar and the current file name. The caller hands in entries with setDocWrapList;
 * onResume posts message 100, whose handler starts RestoreFileTask on the thread pool. The task
 * holds the dialog only through a weak reference, reads each entry's mask path and original path,
 * and restores the entry into its original parent folder. When the task ends, the dialog shows a
 * success state, waits, calls the listener and closes itself.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.TrashBinFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FileRestoreDialog extends DialogFragment implements Handler.Callback, View.OnClickListener{

    /**
     * Entries to restore, copied from the caller's list; null until setDocWrapList is called.
     */
    private TrashBinFragment.DocWrap[] docWrapList;
    private TextView tvRestoringFileName;
    private TextView tvRestoringProgress;
    private TextView tvState;
    private ProgressBar pbRestoring;
    private Handler mHandler;
    private OnRestoreFinishedListener onRestoreFinishedListener;
    /**
     * Keeps the task from starting twice when onResume runs again, for example when the app
     * returns from the background.
     */
    private boolean started;

    public static FileRestoreDialog newInstance(){
        FileRestoreDialog dialog = new FileRestoreDialog();
        return dialog;
    }

    /**
     * Copies into an array because the task takes varargs. Must be called before the dialog
     * resumes, because onResume starts the task with this array. The array is not saved: a dialog
     * recreated after a rotation or a process restart has none.
     */
    public void setDocWrapList(List<TrashBinFragment.DocWrap> docWrapList) {
        this.docWrapList = new TrashBinFragment.DocWrap[docWrapList.size()];
        for (int i = 0; i < this.docWrapList.length; i++) {
            this.docWrapList[i] = docWrapList.get(i);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        setCancelable(false);
        mHandler = new Handler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_restoring, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (docWrapList == null) {
            // Recreated without entries: it closes, and a task started before goes on alone.
            dismiss();
        } else if (!started) {
            // Starts the restore once, from the handler on a later pass of the main loop, not
            // inside onResume itself.
            started = true;
            mHandler.sendEmptyMessage(100);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Hides the window without dismissing it; the fragment stays added, so the task keeps
            // updating its views and the finish path still runs.
            case R.id.restore_hide:
                getDialog().hide();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only code 100 is handled; any other message returns false, leaving it to the handler's
        // own handleMessage.
        if (msg.what == 100){
            new RestoreFileTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docWrapList);
            return true;
        }
        return false;
    }

    public void setOnRestoreFinishedListener(OnRestoreFinishedListener onRestoreFinishedListener) {
        this.onRestoreFinishedListener = onRestoreFinishedListener;
    }

    public interface OnRestoreFinishedListener{
        void onRestoreSuccess();
    }

    private void initViews(View view) {
        tvRestoringFileName = (TextView) view.findViewById(R.id.tv_restore_file_name);
        tvRestoringProgress = (TextView) view.findViewById(R.id.tv_restoring_progress);
        tvState = (TextView) view.findViewById(R.id.tv_restoring_state);
        pbRestoring = (ProgressBar) view.findViewById(R.id.restoring_progress);
        view.findViewById(R.id.restore_hide).setOnClickListener(this);
    }

    static class RestoreFileTask extends AsyncTask<TrashBinFragment.DocWrap, Object, Void> {

        private WeakReference<FileRestoreDialog> dialogRef;
        private List<TrashBinFragment.DocWrap> failFiles = new ArrayList<>();
        /**
         * Entry count, set at the start of doInBackground and used as the divisor for every
         * percentage.
         */
        private int totalLength = 0;

        public RestoreFileTask(FileRestoreDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogRef.get().pbRestoring.setProgress(0);
            dialogRef.get().pbRestoring.setMax(100);
        }


        @Override
        protected Void doInBackground(TrashBinFragment.DocWrap... docWrapList) {
            totalLength = docWrapList.length;
            for (int i=0; i<totalLength; i++){
                String oldPath = docWrapList[i].getOriginalPath();
                String maskPath = docWrapList[i].getMaskPath();
                File file = new File(maskPath);
                // Progress is published before each entry is processed, with its index, so three
                // entries show 0, 33 and 66 percent and the updates never reach 100.
                publishProgress(i, docWrapList[i].getFile().getName());
                String newParentPath = oldPath.substring(0, oldPath.lastIndexOf(File.separator));
                // On Lollipop and later both folders and files go through recycleResotre with the
                // context; older versions use separate folder and file routines. A mask path that
                // is neither a folder nor a file is passed over.
                if (file.isDirectory()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        FileUtil.recycleResotre(file, newParentPath, dialogRef.get().getContext(), docWrapList[i].getFile().getName());
                    } else {
                        FileUtil.recoverFolder(maskPath, newParentPath, docWrapList[i].getFile().getName());
                    }
                } else if (file.isFile()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        FileUtil.recycleResotre(file, newParentPath, dialogRef.get().getContext(), docWrapList[i].getFile().getName());
                    } else {
                        FileUtil.recoverFile(maskPath, newParentPath, docWrapList[i].getFile().getName(), dialogRef.get().getContext());
                    }
                }
                try {
                    // Pauses 15 ms between entries; an interrupt is only logged and the loop goes
                    // on.
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // After a rotation the dialog that started the task is gone, and so is its progress.
            if (dialogRef.get() == null || !dialogRef.get().isAdded()) return;

            // The index arrives boxed as an Integer and is widened to long, so flag*100 is
            // computed in long arithmetic before the division.
            long flag = (int)values[0];
            String fileName = (String) values[1];
            String currentName = dialogRef.get().tvRestoringFileName.getText().toString();
            dialogRef.get().tvRestoringProgress.setText(dialogRef.get().getString(R.string.progress_restoring, (int)((flag*100)/totalLength)));
            if (!TextUtils.equals(fileName, currentName)) {
                dialogRef.get().tvRestoringFileName.setText(dialogRef.get().getString(R.string.restoring_file_name, fileName));
            }
            // API 24 added the animated setProgress overload; older versions set the value
            // directly.
            if (Build.VERSION.SDK_INT >= 24){
                dialogRef.get().pbRestoring.setProgress((int)((flag*100)/totalLength), true);
            } else {
                dialogRef.get().pbRestoring.setProgress((int)((flag*100)/totalLength));
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            final FileRestoreDialog dialog = dialogRef.get();
            if (dialog == null || !dialog.isAdded()) return;
            // The success text is set only while the window is showing, so a hidden dialog skips
            // it but still finishes below.
            if (dialog.getDialog().isShowing()){
                dialog.tvState.setText(R.string.restore_success);
            }

            // The success text stays up for 800 ms, without holding up the main thread.
            dialog.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!dialog.isAdded()) return;
                    // The listener is called before dismiss, so it runs while the dialog is still
                    // attached. The restore may end after the screen's state was saved.
                    if (dialog.onRestoreFinishedListener != null){
                        dialog.onRestoreFinishedListener.onRestoreSuccess();
                    }
                    dialog.dismissAllowingStateLoss();
                }
            }, 800);
        }
    }
}
