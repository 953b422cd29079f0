/*
 * Writes files under external storage with chosen modification times, loads them through
 * FileTreeLoader for the primary root, and passes the cursor rows to
 * FileLogDataHelper.classifyDocuments. The resulting rows are flattened into a list of strings,
 * "day" for each day header and the group name followed by its file names for each group, so the
 * whole grouping is compared in one assertion.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import android.app.Application;
import android.database.Cursor;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.MainFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileLogBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileWrap;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.MainFunctionBeanImpl;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.loader.FileTreeLoader;

import static org.junit.Assert.assertEquals;

/** What the recent-files log takes in (FileTreeLoader) and how it groups it (FileLogDataHelper). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentFilesTest {

    /**
     * One day in milliseconds, 86,400,000, used to date files to yesterday and to eight days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void recentVisibleFilesAreGroupedByDayThenFolderAndKind() throws Exception {
        long now = System.currentTimeMillis();
        // Three files dated now, one a day back, one eight days back, and two hidden entries dated
        // now.
        write("Download/a.pdf", now);
        write("Download/b.jpg", now - 1000);
        write("Download/c.jpg", now - 2000);
        write("DCIM/y.png", now - DAY - 1000);
        write("Pictures/old.jpg", now - 8 * DAY);
        write(".hidden/x.txt", now);
        write("Music/.y.mp3", now);

        RootInfo root = new RootInfo();
        root.authority = "app.lock.transfer.explorer.folder.manager.file.filemanager.externalstorage.documents";
        root.rootId = "primary";
        root.path = Environment.getExternalStorageDirectory().getAbsolutePath();
        Application app = RuntimeEnvironment.getApplication();
        DirectoryResult result = new FileTreeLoader(app, root).loadInBackground();
        List<MainFragment.DocumentInfoWrap> docs = new ArrayList<>();
        Cursor cursor = result.cursor;
        while (cursor.moveToNext()) {
            // Each document is paired with its parent path from the loader's fm_parent_path
            // column.
            docs.add(new MainFragment.DocumentInfoWrap(DocumentInfo.fromDirectoryCursor(cursor),
                    cursor.getString(cursor.getColumnIndex("fm_parent_path"))));
        }
        // 4 of the 7 files: the dot folder, the dot file and the eight-day-old file are left out.
        assertEquals(4, docs.size());

        List<MainFunctionBeanImpl> rows = FileLogDataHelper.classifyDocuments(docs);
        List<String> shape = new ArrayList<>();
        for (MainFunctionBeanImpl row : rows) {
            // Rows are either FileLogBean groups or, for anything else, day headers.
            if (row instanceof FileLogBean) {
                FileLogBean group = (FileLogBean) row;
                StringBuilder names = new StringBuilder(group.getAppName() + ":");
                for (FileWrap file : group.getFileDetails()) {
                    names.append(' ').append(file.documentInfo.displayName);
                }
                shape.add(names.toString());
            } else {
                shape.add("day");
            }
        }
        // Today's files split by folder and kind, a.pdf alone and the two jpgs together, then
        // yesterday's png under its own day.
        assertEquals(Arrays.asList("day", "Download: a.pdf", "Download: b.jpg c.jpg", "day", "DCIM: y.png"), shape);
        // Document ids are the root id, a colon, then the path relative to storage.
        assertEquals("primary:Download/a.pdf", ((FileLogBean) rows.get(1)).getFileDetails().get(0).documentInfo.documentId);
    }

    private static void write(String path, long time) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(path.getBytes());
        out.close();
        // Set after close, so the write does not overwrite the chosen modification time.
        file.setLastModified(time);
    }
}
