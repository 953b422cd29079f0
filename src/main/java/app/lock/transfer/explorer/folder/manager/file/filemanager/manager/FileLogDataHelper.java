/*
 * Turns a flat list of recent files into list rows for the file log. The files are sorted newest
 * first, then walked once: a time header starts each calendar day, and the day's files gather into
 * groups keyed by folder path and kind of file. Groups go into the rows only when the day changes
 * or the list ends, so each header comes right before its own groups.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.MainFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileLogBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileWrap;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.MainFunctionBeanImpl;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.FileLogCategoryBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the rows of the recent-files log.
 */
public class FileLogDataHelper {

    /**
     * Newest first: one time header per day, and under it one group per app or folder path and
     * kind of file (images, videos, audios, other files).
     */
    public static List<MainFunctionBeanImpl> classifyDocuments(List<MainFragment.DocumentInfoWrap> documents) {
        // Sorting a copy leaves the caller's list in its own order.
        List<MainFragment.DocumentInfoWrap> sorted = new ArrayList<>(documents);
        Collections.sort(sorted, new Comparator<MainFragment.DocumentInfoWrap>() {
            @Override
            public int compare(MainFragment.DocumentInfoWrap a, MainFragment.DocumentInfoWrap b) {
                return Long.compare(b.getInfo().lastModified, a.getInfo().lastModified);
            }
        });
        List<MainFunctionBeanImpl> rows = new ArrayList<>();
        // No midnight equals -1, so the first file always opens a header.
        long day = -1;
        Map<String, FileLogBean> groups = new LinkedHashMap<>();
        for (MainFragment.DocumentInfoWrap wrap : sorted) {
            DocumentInfo info = wrap.getInfo();
            long start = startOfDay(info.lastModified);
            // When the day changes, the previous day's groups are flushed before the new header.
            // Files Tue 10:00 (folder A, image), Tue 09:00 (B, video) and Mon 20:00 (A, image)
            // give: Tue header, A-image, B-video, Mon header, A-image.
            if (start != day) {
                rows.addAll(groups.values());
                groups.clear();
                rows.add(new FileLogCategoryBean(start));
                day = start;
            }
            // The folder and the kind of file together make the key, so one folder can have an
            // image group and a video group on the same day.
            String key = wrap.getPackangPath() + "|" + Utils.getMimeStringType(info.mimeType);
            FileLogBean group = groups.get(key);
            if (group == null) {
                group = new FileLogBean(new File(wrap.getPackangPath()).getName(), wrap.getPackangPath());
                groups.put(key, group);
            }
            FileWrap fileWrap = new FileWrap();
            fileWrap.documentInfo = info;
            group.getFileDetails().add(fileWrap);
        }
        // The last day's groups are never followed by a new day, so they are flushed here.
        rows.addAll(groups.values());
        return rows;
    }

    /**
     * Midnight of the same day in the device's default time zone, for example 15:42:10.500 becomes
     * 00:00:00.000.
     */
    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
