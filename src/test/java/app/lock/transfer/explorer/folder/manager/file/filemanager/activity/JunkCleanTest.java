/*
 * Plants files of known sizes on the emulated external storage, runs the junk scan screen
 * alongside FMService, and checks section totals, single cleans through a row's dialog, clean all
 * and the result screen. setUp grants storage permissions, pauses the Choreographer and registers
 * two fake packages. The single test then polls through waitFor, because scanning and deleting
 * finish on other threads. The helpers row and size read rows and section totals straight from the
 * SubJunkSectionAdapter behind the list.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.SubJunkSectionAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkSectionItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.SubPinnedHeaderListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/** Junk scan, single clean through a row's dialog, clean all and the result page. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    private Application app;
    private File root;
    /**
     * Created inside the test rather than in setUp, so tearDown checks it for null before
     * destroying it.
     */
    private ServiceController<FMService> service;
    private ActivityController<JunkScanActivity> scan;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted on the shadow application before any screen starts, so
        // permission checks made by the screens under test pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        // the scan and clean screens animate for ever: frames then come only as the clock moves
        ShadowChoreographer.setPaused(true);
        // Registered in the shadow package manager so app cache rules have installed apps to
        // match; the test later finds the WeChat row by its package name.
        install("com.whatsapp", "WhatsApp");
        install("com.tencent.mm", "WeChat");
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    /**
     * Builds a minimal PackageInfo whose ApplicationInfo repeats the package name and carries a
     * plain nonLocalizedLabel, so no string resource is needed.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Writes a zero-filled file of exactly size bytes under root, so each section total can be
     * asserted as a plain sum of these sizes.
     */
    private File file(String path, int size) throws Exception {
        return file(new File(root, path), size);
    }

    /**
     * Used directly for files outside root, such as the DCIM thumbnails folder; parent folders are
     * made first and the stream is closed before returning, so the bytes are on disk when the scan
     * starts.
     */
    private File file(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    /**
     * Makes an empty folder chain that adds no bytes, so the junk section holds five items while
     * its size is 1500 from four files.
     */
    private File dir(String path) {
        File f = new File(root, path);
        f.mkdirs();
        return f;
    }

    /** Runs the main looper (and the clock) until the condition holds; the scan runs on real threads. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of the 600 rounds advances the paused main looper by 100 ms, then sleeps 20 ms of
        // real time so worker threads progress: about 60 s of looper time before the timeout.
        for (int i = 0; i < 600; i++) {
            if (condition.call()) return;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The list row of a section header (position -1) or of an item, as the adapter builds it. */
    private View row(SubJunkSectionAdapter adapter, SubPinnedHeaderListView list, int section, int position) {
        // Matches section and position-in-section with subitem position -1, so subitem rows under
        // an expanded item are skipped; each view is built fresh, with no recycled view passed in.
        for (int raw = 0; raw < adapter.getCount(); raw++) {
            if (adapter.getSectionForPosition(raw) == section && adapter.getPositionInSectionForPosition(raw) == position
                    && adapter.getSubitemPositionInSectionAndItemForPosition(raw) == -1) {
                return adapter.getView(raw, null, list);
            }
        }
        throw new AssertionError("no row " + section + "/" + position);
    }

    /**
     * Position (-1, -1) inside a section is the section header node, whose content size holds the
     * section's byte total.
     */
    private long size(SubJunkSectionAdapter adapter, int section) {
        return ((JunkSectionItemNode) adapter.getItem(section, -1, -1)).getContent().size;
    }

    @Test
    public void scanShowsEachSectionCleansOneRowThenTheCheckedOnesAndShowsTheResult() throws Exception {
        // WhatsApp/Media/b.jpg (500 bytes) falls in no section total below and is expected to
        // survive clean all.
        File shared = file("WhatsApp/.Shared/a.jpg", 3000);
        File media = file("WhatsApp/Media/b.jpg", 500);
        File moments = file("tencent/MicroMsg/0123456789abcdef0123456789abcdef/sns/s1", 800);
        File residual = file("UCDownloads/video.mp4", 7000);
        File empty = dir("Empty/inner");
        File log = file("logs/app.log", 200);
        File tmp = file("work/x.tmp", 300);
        File hidden = file(".cache/c.bin", 600);
        File thumbs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails");
        File thumb = file(new File(thumbs, "t1.jpg"), 400);
        File apk = file("Download/game.apk", 5000);

        service = Robolectric.buildService(FMService.class).create();
        scan = Robolectric.buildActivity(JunkScanActivity.class).setup();
        final JunkScanActivity activity = scan.get();
        final View clean = activity.findViewById(R.id.rl_clean);
        // The enabled clean button is taken as the end of the scan before any size is read.
        waitFor(() -> clean.isEnabled());

        // the four sections and their sizes: app caches, junk files, residual files, APK files
        SubPinnedHeaderListView list = activity.findViewById(R.id.sh_list);
        // The list carries header views, so its adapter is a HeaderViewListAdapter; unwrapping it
        // gives positions that exclude the headers.
        SubJunkSectionAdapter adapter = (SubJunkSectionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // App caches: 3000 from WhatsApp/.Shared plus 800 from the WeChat sns folder, giving 3800.
        assertEquals(3000 + 800, size(adapter, 0));
        assertEquals(200 + 300 + 600 + 400, size(adapter, 1));
        assertEquals(7000, size(adapter, 2));
        assertEquals(5000, size(adapter, 3));
        assertEquals(5, ((JunkSectionItemNode) adapter.getItem(1, -1, -1)).getItems().size());

        // the WeChat row (a regex rule) expands to its entry, whose dialog cleans just that folder
        List<JunkItemNode> caches = ((JunkSectionItemNode) adapter.getItem(0, -1, -1)).getItems();
        // The order of the two cache rows is not fixed, so the WeChat index is chosen by package
        // name.
        int wechat = "com.tencent.mm".equals(caches.get(0).getContent().packageName) ? 0 : 1;
        row(adapter, list, 0, wechat).findViewById(R.id.root_subitem).performClick();
        // Refreshes the adapter so the expansion made by the click shows in its counts before they
        // are read.
        adapter.notifyDataSetChanged();
        assertEquals(1, adapter.getSubItemCountForSectionAndItem(0, wechat));
        // Only the WeChat item is expanded, so the first raw position with subitem index 0 is its
        // entry.
        int raw = 0;
        while (adapter.getSubitemPositionInSectionAndItemForPosition(raw) != 0) raw++;
        // performItemClick takes a list position, so the header view count is added back to the
        // adapter position.
        list.performItemClick(adapter.getView(raw, null, list), raw + list.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_junk_dialog_clean).performClick();
        // Removing the sns folder drops section 0 from 3800 to 3000.
        waitFor(() -> !moments.getParentFile().exists());
        assertEquals(3000, size(adapter, 0));

        // a residual row's dialog cleans just that folder
        row(adapter, list, 2, -1).findViewById(R.id.root_item).performClick();
        row(adapter, list, 2, 0).findViewById(R.id.root_subitem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_junk_dialog_clean).performClick();
        waitFor(() -> !residual.exists());
        assertEquals(0, size(adapter, 2));
        assertTrue(shared.exists());

        // unchecking the APK section leaves its file; the header shows the checked total
        row(adapter, list, 3, -1).findViewById(R.id.check).performClick();
        // After the two single cleans with APK unchecked: 3000 left in caches plus 1500 junk,
        // residual now 0 and APK 5000 excluded, giving 4500.
        long checked = 3000 + 1500;
        TextView total = activity.findViewById(R.id.tv_junk_size);
        assertEquals(StringUtils.formatSize(checked), total.getText().toString());

        clean.performClick();
        // peek leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(checked, result.getLongExtra("clean_junk_size", -1));
        // Deletion may end after the result screen is started, so disk state is polled rather than
        // asserted at once.
        waitFor(() -> !shared.exists() && !log.exists() && !tmp.exists() && !hidden.exists()
                && !empty.exists() && !thumb.exists());
        assertTrue(apk.exists());
        assertTrue(media.exists());

        // the result page shows the size freed; back leaves it once its animation is over
        ActivityController<CleanResultActivity> done = Robolectric.buildActivity(CleanResultActivity.class, result).setup();
        TextView des = done.get().findViewById(R.id.tv_des);
        assertEquals(app.getString(R.string.junk_result_freed, StringUtils.valueToDiskSize(checked)), des.getText().toString());
        // Window focus is given by hand; the loop then advances 40 × 100 ms = 4 s of looper time,
        // so the animation is over before back is pressed.
        done.get().onWindowFocusChanged(true);
        for (int i = 0; i < 40; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        done.get().onBackPressed();
        assertTrue(done.get().isFinishing());
        // Leaving by back also records this flag in the local stat preferences.
        assertTrue(SharedPreferenceUtil.getLocalStatShared(app).getBoolean("junk_result_back", false));
    }
}
