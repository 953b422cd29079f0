/*
 * Scans the primary storage volume on a background thread and sorts every non-hidden file into
 * per-category lists, a big-file list, a recent-file list and groups of files with equal MD5
 * hashes. The scan thread lists the root itself, then hands its subdirectories to a pool of
 * workers that share one directory queue and feed each file through generateDocumentInfo and
 * addResult. Once the directories are done, a second pool hashes the categorized files. Results
 * reach the listener through numbered messages handled on the main looper, sent in a fixed order.
 * While directories are being walked, message 1 reschedules itself to report scanned paths one by
 * one.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;

import app.lock.transfer.explorer.folder.manager.file.filemanager.archive.DocumentArchiveHelper;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.AnalysisDocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.StorageAnalysisTitleBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IStorageAnalysis;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.MimePredicate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StorageUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StorageVolume;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StorageAnalysisManager implements Handler.Callback {
    /**
     * Maps a file extension to the category name that addResult compares against: video, audio,
     * apk, text, archive or image. The value decides the category, not the comment heading above
     * an entry, so rmvb and wmv count as video. Keys are lower-case and looked up exactly.
     */
    private static HashMap<String, String> MIME_TYPES;

    static {
        MIME_TYPES = new HashMap<>();

        //video
        MIME_TYPES.put("3gp", "video");
        MIME_TYPES.put("asf", "video");
        MIME_TYPES.put("avi", "video");
        MIME_TYPES.put("m4u", "video");
        MIME_TYPES.put("m4v", "video");
        MIME_TYPES.put("mov", "video");
        MIME_TYPES.put("mp4", "video");
        MIME_TYPES.put("mpe", "video");
        MIME_TYPES.put("mpeg", "video");
        MIME_TYPES.put("mpg", "video");
        MIME_TYPES.put("mpg4", "video");
        /**
         * audio
         */
        MIME_TYPES.put("m3u", "audio");
        MIME_TYPES.put("m4a", "audio");
        MIME_TYPES.put("m4b", "audio");
        MIME_TYPES.put("m4p", "audio");
        MIME_TYPES.put("mp2", "audio");
        MIME_TYPES.put("mp3", "audio");
        MIME_TYPES.put("mpga", "audio");
        MIME_TYPES.put("ogg", "audio");
        MIME_TYPES.put("rmvb", "video");
        MIME_TYPES.put("wav", "audio");
        MIME_TYPES.put("wma", "audio");
        MIME_TYPES.put("wmv", "video");

        //apk
        MIME_TYPES.put("apk", "apk");

        //doc
        MIME_TYPES.put("pdf", "text");
        MIME_TYPES.put("doc", "text");
        MIME_TYPES.put("wps", "text");
        MIME_TYPES.put("js", "text");
        MIME_TYPES.put("ppt", "text");
        MIME_TYPES.put("c", "text");
        MIME_TYPES.put("cpp", "text");
        MIME_TYPES.put("h", "text");
        MIME_TYPES.put("htm", "text");
        MIME_TYPES.put("html", "text");
        MIME_TYPES.put("java", "text");
        MIME_TYPES.put("log", "text");
        MIME_TYPES.put("txt", "text");
        MIME_TYPES.put("xml", "text");

        //archive
        MIME_TYPES.put("tgz", "archive");
        MIME_TYPES.put("zip", "archive");
        MIME_TYPES.put("tar", "archive");
        MIME_TYPES.put("rar", "archive");
        MIME_TYPES.put("gz", "archive");
        MIME_TYPES.put("z", "archive");
        MIME_TYPES.put("gtar", "archive");

        //img
        MIME_TYPES.put("bmp", "image");
        MIME_TYPES.put("gif", "image");
        MIME_TYPES.put("jpeg", "image");
        MIME_TYPES.put("jpg", "image");
        MIME_TYPES.put("png", "image");
        MIME_TYPES.put("webp", "image");
    }

    /**
     * Used only to build StorageUtils when the primary root is looked up.
     */
    private Context ctx;
    /**
     * Per-category byte totals for the current scan, replaced with a new instance by scanPrepared
     * and sent to the listener with message 6.
     */
    private StorageAnalysisTitleBean storageAnalysisTitleBean;
    /**
     * Per-category results filled by addResult. They are cleared in place rather than replaced, so
     * a listener keeping a list from an earlier callback sees it emptied when the next scan
     * starts.
     */
    private ArrayList<AnalysisDocumentInfo> archFiles;
    private ArrayList<AnalysisDocumentInfo> apkFiles;
    private ArrayList<AnalysisDocumentInfo> docFiles;
    private ArrayList<AnalysisDocumentInfo> audioFiles;
    private ArrayList<AnalysisDocumentInfo> videoFiles;
    private ArrayList<AnalysisDocumentInfo> picFiles;
    private ArrayList<AnalysisDocumentInfo> otherFiles;

    /**
     * Every accepted file, in the order workers added it; the message-1 ticker reads it by index.
     */
    private ArrayList<AnalysisDocumentInfo> files;
    /**
     * Categorized files modified within the last six days.
     */
    private ArrayList<AnalysisDocumentInfo> recentFiles;
    /**
     * Files of at least 10 MiB, whatever their category.
     */
    private ArrayList<AnalysisDocumentInfo> bigFiles;
    /**
     * MD5 hex string to the files with that hash; after pruning only groups of two or more remain.
     */
    private ConcurrentHashMap<String, Vector<AnalysisDocumentInfo>> repeatFileMap;
    private Handler handler;
    /**
     * Cached across scans, so the volume lookup runs only until a primary volume has once been
     * found.
     */
    private String primaryRoot;
    /**
     * Written by the scan thread and read by the main thread, hence volatile.
     */
    private volatile boolean isStarted;
    private volatile boolean isScanPath;
    private volatile boolean isScanBigFile;
    private volatile boolean isScanRecentFile;
    private volatile boolean isScanRepeatFile;
    private IStorageAnalysis iStorageAnalysis;
    /**
     * Shared work queue of directories still to be listed; every scanFile worker takes from it and
     * offers subdirectories back.
     */
    private ConcurrentLinkedQueue<File> mFileConcurrentLinkedQueue;
    /**
     * Files waiting to be hashed by resolveMD5; only categorized files are offered.
     */
    private ConcurrentLinkedQueue<AnalysisDocumentInfo> repeatFileConcurrentLinkedQueue;

    public StorageAnalysisManager(Context context) {
        ctx = context;
        archFiles = new ArrayList<>();
        apkFiles = new ArrayList<>();
        docFiles = new ArrayList<>();
        audioFiles = new ArrayList<>();
        videoFiles = new ArrayList<>();
        picFiles = new ArrayList<>();
        otherFiles = new ArrayList<>();
        files = new ArrayList<>();
        recentFiles = new ArrayList<>();
        bigFiles = new ArrayList<>();
        repeatFileMap = new ConcurrentHashMap<>();
        mFileConcurrentLinkedQueue = new ConcurrentLinkedQueue<>();
        repeatFileConcurrentLinkedQueue = new ConcurrentLinkedQueue<>();
        // pathCall and the result calls update views, so messages are handled on the main thread
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * May stay null; every callback site checks for null first.
     */
    public void setStorageAnalysisListener(IStorageAnalysis iStorageAnalysis) {
        this.iStorageAnalysis = iStorageAnalysis;
    }

    /**
     * Returns at once and does all the work on a new thread. In order, the phases are reset,
     * locate root, walk directories, pad to eight seconds, report, hash, prune, report duplicates,
     * release.
     */
    public void startScan() {
        // isStarted stops a second scan thread while one is running. It is cleared by message 2, by
        // the no-primary branch or when the scan throws.
        if (!isStarted) {
            isStarted = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Must run before anything is queued, because it clears the queues and result
                    // lists left by the previous scan.
                    scanPrepared();
                    long scanStartTime;
                    try {
                        //获取根路径
                        scanStartTime = System.currentTimeMillis();
                        // The first volume that is both mounted (read-write or read-only) and
                        // marked primary is used; if none qualifies, primaryRoot stays empty and
                        // the scan fails below.
                        if (TextUtils.isEmpty(primaryRoot)) {
                            //get primary root
                            StorageUtils storageUtils = new StorageUtils(ctx);
                            for (StorageVolume volume : storageUtils.getStorageMounts()) {
                                String state = EnvironmentCompat.getStorageState(volume.getPathFile());
                                if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                                    if (volume.isPrimary()) {
                                        primaryRoot = volume.getPath();
                                        break;
                                    }
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(primaryRoot)) {

                            //遍历文件
                            File file = new File(primaryRoot);
                            // Names starting with a dot are skipped, so hidden files and hidden
                            // directories are never walked.
                            File[] files = file.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return !filename.startsWith(".");
                                }
                            });

                            ArrayList<Runnable> mList = new ArrayList<Runnable>();
                            // listFiles returns null on an I/O error or when the root is not a
                            // directory; that case is treated as an empty root.
                            for (File file1 : files != null ? files : new File[0]) {
                                if (file1.isDirectory()) {
                                    mFileConcurrentLinkedQueue.offer(file1);
                                    // One runnable per top-level directory, but each drains the
                                    // shared queue instead of a single directory, so they act as
                                    // interchangeable workers.
                                    mList.add(new Runnable() {

                                        @Override
                                        public void run() {
                                            scanFile();
                                        }
                                    });
                                } else {
                                    // Files lying directly in the root are handled here on the
                                    // scan thread. They go through the same synchronized addResult
                                    // that the workers use.
                                    AnalysisDocumentInfo result = null;
                                    result = generateDocumentInfo(file1);
                                    if (result != null && result.documentInfo != null)
                                        addResult(result);
                                }
                            }

                            // With no top-level directories, no pool is created and message 1 is
                            // never sent, so no paths are reported.
                            if (mFileConcurrentLinkedQueue.size() != 0) {
                                int availableProcessors = Runtime.getRuntime().availableProcessors();
                                ExecutorService executor = Executors.newFixedThreadPool(availableProcessors);
                                for (Runnable runnable : mList) {
                                    executor.execute(runnable);
                                }

                                // Starts the path ticker at index 0. It keeps rescheduling itself
                                // until isScanPath is cleared.
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.arg1 = 0;
                                handler.sendMessage(msg);
                                // shutdown lets the queued workers finish, and the loop below
                                // polls once a second until they have all terminated.
                                executor.shutdown();
                                // 等待子线程结束，再继续执行下面的代码
                                while (true) {
                                    if (executor.isTerminated()) {
                                        break;
                                    }
                                    try {
                                        TimeUnit.SECONDS.sleep(1);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }

                            //扫描不足8秒补足8秒
                            while (Math.abs(System.currentTimeMillis() - scanStartTime) <= 8 * 1000) {
                                // Keeps the path phase running for more than eight seconds in
                                // total. For example, a walk that ends after 3 s sleeps one second
                                // at a time until the elapsed time exceeds 8000 ms, about six more
                                // sleeps.
                                try {
                                    TimeUnit.SECONDS.sleep(1);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        } else {
                            // has no primary

                            scanFailed();
                            // scanFailed has already cleared isStarted, so a later startScan can
                            // run again.
                            return;
                        }

                        // Stops the ticker: its next tick sees the flag false and does not
                        // reschedule.
                        isScanPath = false;
                        // The main looper handles these in the order sent: title totals (6), big
                        // files (5), recent files (3) and finish (7). Duplicates (4) come only
                        // after hashing.
                        handler.sendEmptyMessage(6);


                        //大文件
                        handler.sendEmptyMessage(5);
                        //最近文件
                        handler.sendEmptyMessage(3);

                        handler.sendEmptyMessage(7);
                        //重复文件
                        if (repeatFileConcurrentLinkedQueue.size() > 0) {
                            int availableProcessors = Runtime.getRuntime().availableProcessors();
                            // Guards the pool size, which must be positive for newFixedThreadPool.
                            if (availableProcessors <= 0) {
                                availableProcessors = 1;
                            }
                            ExecutorService executor = Executors.newFixedThreadPool(availableProcessors);
                            // Each worker drains the same hash queue, so the pool stops once the
                            // queue is empty.
                            for (int j = 0; j < availableProcessors; j++) {
                                executor.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        // resolve md5
                                        resolveMD5();
                                    }
                                });
                            }
                            executor.shutdown();
                            // 等待子线程结束，再继续执行下面的代码
                            while (true) {
                                if (executor.isTerminated()) {
                                    break;
                                }
                                try {
                                    TimeUnit.SECONDS.sleep(1);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        // Drops hashes shared by only one file; removing keys while iterating is
                        // allowed by ConcurrentHashMap.
                        for (String key : repeatFileMap.keySet()) {
                            if (!(repeatFileMap.get(key).size() > 1)) {
                                repeatFileMap.remove(key);
                            }
                        }
                        // Duplicates are reported before message 2 clears isStarted, so a new scan
                        // cannot reset the map before the listener receives it.
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        // Any exception in the scan thread clears the flags and reports onFailed
                        // instead of sending the remaining result messages.
                        scanFailed();
                    }
                }
            }).start();
        }
    }

    /** Clears the scan flags and reports the failure on the main thread. */
    private void scanFailed() {
        // Clearing isScanPath also ends a running ticker, and clearing isStarted allows a retry
        // without waiting for message 2.
        isStarted = false;
        isScanPath = false;
        isScanBigFile = false;
        isScanRecentFile = false;
        isScanRepeatFile = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != iStorageAnalysis)
                    iStorageAnalysis.onFailed();
            }
        });
    }

    /**
     * Sets all phase flags and empties every collection so a repeated scan starts from nothing.
     */
    private void scanPrepared() {
        isScanPath = true;
        isScanBigFile = true;
        isScanRecentFile = true;
        isScanRepeatFile = true;
        storageAnalysisTitleBean = new StorageAnalysisTitleBean();
        archFiles.clear();
        apkFiles.clear();
        docFiles.clear();
        audioFiles.clear();
        videoFiles.clear();
        picFiles.clear();
        otherFiles.clear();
        files.clear();
        recentFiles.clear();
        bigFiles.clear();
        repeatFileMap.clear();
        mFileConcurrentLinkedQueue.clear();
        repeatFileConcurrentLinkedQueue.clear();
    }

    /**
     * Worker loop: it takes directories until the shared queue is found empty, listing each one
     * and either re-queuing subdirectories or recording files.
     */
    private void scanFile() {
        while (true) {
            if (!mFileConcurrentLinkedQueue.isEmpty()) {
                File poll = mFileConcurrentLinkedQueue.poll();
                // poll can return null when another worker took the last entry between the isEmpty
                // check and the poll.
                if (poll != null) {
                    File[] array = poll.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return !filename.startsWith(".");
                        }
                    });

                    if (array != null) {
                        for (File file : array) {
                            if (file.isDirectory()) {
                                // Subdirectories go back onto the shared queue, so any worker may
                                // list them and the walk spreads breadth-first across threads.
                                mFileConcurrentLinkedQueue.offer(file);
                            } else {
                                AnalysisDocumentInfo result = null;
                                result = generateDocumentInfo(file);
                                if (result != null && result.documentInfo != null)
                                    addResult(result);
                            }
                        }
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Worker loop that hashes queued files and groups them by hash until the queue is empty.
     */
    private void resolveMD5() {
        while (!repeatFileConcurrentLinkedQueue.isEmpty()) {
            AnalysisDocumentInfo result = repeatFileConcurrentLinkedQueue.poll();
            if (null != result) {
                result.md5 = FileUtils.getFileMD5ToString(result.documentInfo.path);
                // A file whose hash comes back empty is left out of every group.
                if (!TextUtils.isEmpty(result.md5)) {
                    Vector<AnalysisDocumentInfo> vector = new Vector<AnalysisDocumentInfo>();
                    // putIfAbsent makes grouping atomic: the first thread for a hash installs its
                    // new Vector, and later threads add to the one already stored.
                    Vector<AnalysisDocumentInfo> existing = repeatFileMap.putIfAbsent(result.md5, vector);
                    (existing != null ? existing : vector).add(result);
                }
            }
        }
    }

    /**
     * Synchronized because scan workers and the scan thread call it at once, and the ticker reads
     * files under the same lock.
     */
    private synchronized void addResult(AnalysisDocumentInfo result) {
        files.add(result);

        // 1024 * 1024 * 10 = 10,485,760 bytes; a file of exactly that size counts as big.
        if (result.documentInfo.size >= 1024 * 1024 * 10) {
            bigFiles.add(result);
        }

        long nowTime = System.currentTimeMillis();
        // An extension missing from MIME_TYPES yields null, so such a file counts only toward
        // otherFiles and otherSize. It is never recent and is not hashed.
        String type = MIME_TYPES.get(result.extension);
        if (TextUtils.isEmpty(type)) {
            otherFiles.add(result);
            storageAnalysisTitleBean.otherSize += result.documentInfo.size;
        } else {
            if (type.equals("audio")) {
                audioFiles.add(result);
                storageAnalysisTitleBean.audioSize += result.documentInfo.size;
                // 518,400,000 ms is six days. A file modified 2 days ago gives dt = 172,800,000
                // and is recent; a negative dt, from a timestamp in the future, is not.
                long dt = (nowTime - result.documentInfo.lastModified);
                if (dt >= 0 && dt <= 518400000L) {
                    recentFiles.add(result);
                }
                // Every categorized file, whatever its size, is queued for hashing.
                repeatFileConcurrentLinkedQueue.offer(result);
            } else if (type.equals("video")) {
                videoFiles.add(result);
                storageAnalysisTitleBean.videoSize += result.documentInfo.size;
                long dt = (nowTime - result.documentInfo.lastModified);
                if (dt >= 0 && dt <= 518400000L) {
                    recentFiles.add(result);
                }
                repeatFileConcurrentLinkedQueue.offer(result);
            } else if (type.equals("apk")) {
                apkFiles.add(result);
                storageAnalysisTitleBean.apkSize += result.documentInfo.size;
                long dt = (nowTime - result.documentInfo.lastModified);
                if (dt >= 0 && dt <= 518400000L) {
                    recentFiles.add(result);
                }
                repeatFileConcurrentLinkedQueue.offer(result);
            } else if (type.equals("archive")) {
                archFiles.add(result);
                storageAnalysisTitleBean.archiveSize += result.documentInfo.size;
                long dt = (nowTime - result.documentInfo.lastModified);
                if (dt >= 0 && dt <= 518400000L) {
                    recentFiles.add(result);
                }
                repeatFileConcurrentLinkedQueue.offer(result);
            } else if (type.equals("image")) {
                picFiles.add(result);
                storageAnalysisTitleBean.imageSize += result.documentInfo.size;
                long dt = (nowTime - result.documentInfo.lastModified);
                if (dt >= 0 && dt <= 518400000L) {
                    recentFiles.add(result);
                }
                repeatFileConcurrentLinkedQueue.offer(result);
            } else if (type.equals("text")) {
                docFiles.add(result);
                storageAnalysisTitleBean.textSize += result.documentInfo.size;
                long dt = (nowTime - result.documentInfo.lastModified);
                if (dt >= 0 && dt <= 518400000L) {
                    recentFiles.add(result);
                }
                repeatFileConcurrentLinkedQueue.offer(result);
            }
        }
    }

    /**
     * Builds the description of one file under the "primary" root id. It returns null when the
     * name is empty or any step throws, and callers skip null results.
     */
    private AnalysisDocumentInfo generateDocumentInfo(File file) {
        AnalysisDocumentInfo result = null;
        try {
            DocumentInfo info = null;
            final String rootId = "primary";
            final String name;

            // Throws FileNotFoundException when the path does not start with primaryRoot; the
            // catch below turns that into a null result.
            final String documentId = getDocIdForFile(file, rootId, primaryRoot);

            int flags = 0;

            // Writable files start from a fixed flag set; other files start at 0. The bits below
            // are ORed onto either.
            if (file.canWrite()) {
                flags = 1835462;
            }

            final String mimeType = FileUtils.getTypeForFile(file);
            if (DocumentArchiveHelper.isSupportedArchiveType(mimeType)) {
                flags |= 0x8000;
            }

            name = file.getName();
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            if (MimePredicate.mimeMatches(MimePredicate.VISUAL_MIMES, mimeType)) {
                flags |= 1;
            }

            result = new AnalysisDocumentInfo();
            info = new DocumentInfo();
            info.documentId = documentId;
            info.displayName = name;
            info.size = file.length();
            info.mimeType = mimeType;
            info.path = file.getAbsolutePath();
            info.flags = flags;
            // Only keep modification times later than one year after the epoch
            if (file.lastModified() > 31536000000L) {
                info.lastModified = file.lastModified();
            }
            info.authority = "app.lock.transfer.explorer.folder.manager.file.filemanager.externalstorage.documents";
            info.deriveFields();
            result.documentInfo = info;
            // The extension, taken from the absolute path, is the key addResult uses for
            // MIME_TYPES.
            result.extension = FileUtils.getFileExtension(info.path);

        } catch (Exception ignore) {

        }
        return result;
    }

    /**
     * Turns an absolute path into "rootId:relativePath" against primaryRoot. For example, root
     * "/storage/emulated/0" and path "/storage/emulated/0/DCIM/a.jpg" give "primary:DCIM/a.jpg",
     * and the root itself gives "primary:".
     */
    private String getDocIdForFile(File file, String rootId, String primaryRoot) throws FileNotFoundException {
        String path = file.getAbsolutePath();

        // Find the most-specific root path
        String mostSpecificId = null;
        String mostSpecificPath = null;
        // A plain string-prefix test.
        if (path.startsWith(primaryRoot)) {
            mostSpecificId = rootId;
            mostSpecificPath = primaryRoot;
        }

        if (mostSpecificPath == null) {
            throw new FileNotFoundException("Failed to find root that contains " + path);
        }

        if (path.equals(mostSpecificPath)) {
            return mostSpecificId + ':';
        } else {
            // With a trailing slash on the root, the separator is already part of the prefix;
            // otherwise one more character is skipped. Either way "/r/" and "/r" both map "/r/x"
            // to "x".
            String start = mostSpecificPath.endsWith("/") ? path.substring(mostSpecificPath.length()) : path.substring(mostSpecificPath.length() + 1);
            return mostSpecificId + ':' + start;
        }
    }

    /**
     * Runs on the main looper. Code 1 is the path ticker; 5, 3, 4 and 6 deliver results; 7 signals
     * the end; 2 clears isStarted. Codes 3, 4 and 5 also clear the matching phase flag.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == 1) {
            if (isScanPath) {
                final Message mMsg = Message.obtain();
                int serial = msg.arg1;
                // Shares the lock with addResult, so the size check and the get see the same list
                // while workers append.
                synchronized (this) {
                    if (serial < files.size()) {
                        // arg1 is the count of paths already reported. With arg1 = 0 and three
                        // files, files[0] is reported and the next tick carries 1; once arg1
                        // reaches the size, the same value is resent until more files arrive.
                        mMsg.arg1 = ++serial;
                        if (null != iStorageAnalysis) {
                            String path = files.get(serial - 1).documentInfo.path;
                            iStorageAnalysis.pathCall(path);
                        }
                    } else {
                        mMsg.arg1 = serial;
                    }
                }
                mMsg.what = 1;
                // Reschedules itself every 50 ms; the chain ends only on a tick where isScanPath
                // is false.
                this.handler.sendMessageDelayed(mMsg, 50);
            }
        } else if (msg.what == 5) {
            isScanBigFile = false;
            if (null != iStorageAnalysis) {
                iStorageAnalysis.onBigFileCall(bigFiles);
            }
        } else if (msg.what == 3) {
            isScanRecentFile = false;
            if (null != iStorageAnalysis) {
                iStorageAnalysis.onRecentFileCall(recentFiles);
            }
        } else if (msg.what == 4) {
            isScanRepeatFile = false;
            if (null != iStorageAnalysis) {
                iStorageAnalysis.onRepeatFileCall(repeatFileMap);
            }
        } else if (msg.what == 6) {
            if (null != iStorageAnalysis) {
                iStorageAnalysis.onTitleDataCall(storageAnalysisTitleBean);
            }
        } else if (msg.what == 7) {
            if (null != iStorageAnalysis) {
                iStorageAnalysis.onScanFinish();
            }
        } else if (msg.what == 2) {
            isStarted = false;
        }
        // Returning false lets Handler.handleMessage run as well; the plain Handler built in the
        // constructor leaves it empty.
        return false;
    }
}
