package app.lock.transfer.explorer.folder.manager.file.filemanager.util.async;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtils;

/**
 * Adds up the sizes of the files and folders at the paths and shows the total in the view, if the
 * view still holds this task in its tag.
 */
public class FolderSizeAsyncTask extends AsyncTask<Void, Void, Long> {
    private final TextView mView;
    private final List<String> mPaths;

    public FolderSizeAsyncTask(TextView view, List<String> paths) {
        mView = view;
        mPaths = paths;
    }

    @Override
    protected Long doInBackground(Void... params) {
        long size = 0;
        for (String path : mPaths) {
            if (isCancelled()) {
                return null;
            }
            if (path != null) {
                size += FileUtils.getDirectorySize(new File(path));
            }
        }
        return size;
    }

    @Override
    protected void onPostExecute(Long size) {
        if (size != null && mView.getTag() == this) {
            mView.setText(FileUtil.FormetFileSize(size));
        }
    }
}
