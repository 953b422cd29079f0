/*
 * Checks the storage analysis screen against a set of files written to storage with known sizes,
 * types and ages. Binding to FMService is answered with a real service instance, so the scan runs
 * the service's own code. waitFor polls the visible fragment while the main looper advances and
 * background threads get real time. The test walks the main overview, the big, recent and
 * duplicate detail screens, back navigation and unbinding on destroy.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.StorageAnalysisDetailFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.StorageAnalysisMainFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.StorageAnalysisRepeatFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Storage analysis: the scan through FMService, the overview sizes and the big, recent and duplicate lists. */
@RunWith(RobolectricTestRunner.class)
public class StorageAnalysisTest {

    /**
     * The test application; setUp grants it storage permissions and registers the service binding
     * on it.
     */
    private Application app;
    private File root;
    /**
     * Created in setUp and destroyed in tearDown, so each test starts with a new FMService.
     */
    private ServiceController<FMService> service;
    /**
     * Set by the test itself; current reads fragments from it, so it must be built before current
     * or waitFor run.
     */
    private ActivityController<StorageAnalysisActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        // Marks the storage as mounted, so the scan treats the root as usable.
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        // the scan lines animate for ever: frames then come only as the clock moves
        ShadowChoreographer.setPaused(true);
        service = Robolectric.buildService(FMService.class).create();
        // Any bindService call for FMService receives this instance's binder directly.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FMService.class), service.get().onBind(new Intent(app, FMService.class)));
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * Writes size bytes at root/path and sets the file's modification time daysOld days back,
     * using 86400000 ms per day. size has to be at least 1, because the first byte is set.
     */
    private File file(String path, int size, int daysOld) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        byte[] data = new byte[size];
        // The first byte is the low byte of size, so files of the same size have identical bytes.
        // That is why the two 900-byte a.jpg files count as duplicates.
        data[0] = (byte) size;
        out.write(data);
        out.close();
        f.setLastModified(System.currentTimeMillis() - daysOld * 86400000L);
        return f;
    }

    /**
     * Checks the condition before each step, then moves the looper on 100 ms and sleeps 50 ms. It
     * gives up after 400 rounds, which is about 40 s of looper time and 20 s of real time.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (condition.call()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Returns the first visible fragment of the activity, or null while none is shown.
     */
    private Fragment current() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) return f;
        }
        return null;
    }

    /**
     * Measures and lays out the list at 1000 by 5000 pixels, so its rows exist as child views
     * before their tv_name texts are read.
     */
    private List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void scanFillsTheOverviewAndTheBigRecentAndDuplicateLists() throws Exception {
        // 10 * 1024 * 1024 bytes is 10 MiB. Only this file is expected in the big list.
        file("Movies/big.mp4", 10 * 1024 * 1024, 30);
        file("Movies/clip.rmvb", 4000, 30);
        file("Music/song.mp3", 3000, 30);
        file("Download/app.apk", 2000, 1);
        file("Download/pack.zip", 1500, 30);
        file("Documents/report.pdf", 1200, 2);
        file("DCIM/a.jpg", 900, 30);
        // Same name and same 900 bytes as DCIM/a.jpg, so the duplicate list shows a single a.jpg
        // entry.
        file("DCIM/copy/a.jpg", 900, 30);
        file("misc/data.xyz", 700, 0);

        controller = Robolectric.buildActivity(StorageAnalysisActivity.class).setup();
        waitFor(() -> current() instanceof StorageAnalysisMainFragment);
        View main = current().getView();
        // Video sums big.mp4 and clip.rmvb, giving 10485760 + 4000 bytes.
        assertEquals(FileUtil.FormetFileSize(10 * 1024 * 1024 + 4000), ((TextView) main.findViewById(R.id.tv_video_size)).getText().toString());
        assertEquals(FileUtil.FormetFileSize(3000), ((TextView) main.findViewById(R.id.tv_audio_size)).getText().toString());
        assertEquals(FileUtil.FormetFileSize(2000), ((TextView) main.findViewById(R.id.tv_apk_size)).getText().toString());
        assertEquals(FileUtil.FormetFileSize(1500), ((TextView) main.findViewById(R.id.tv_archive_size)).getText().toString());
        assertEquals(FileUtil.FormetFileSize(1200), ((TextView) main.findViewById(R.id.tv_document_size)).getText().toString());
        // The image total is the two 900-byte JPEGs: 900 + 900 = 1800.
        assertEquals(FileUtil.FormetFileSize(1800), ((TextView) main.findViewById(R.id.tv_image_size)).getText().toString());

        main.findViewById(R.id.btn_clean).performClick();
        assertEquals(JunkScanActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.ll_big).performClick();
        waitFor(() -> current() instanceof StorageAnalysisDetailFragment
                && current().getView().findViewById(R.id.loading_view).getVisibility() == View.GONE);
        List<String> big = names((RecyclerView) current().getView().findViewById(R.id.rv));
        // Only the 10 MiB file appears here; all other files are 4000 bytes or smaller.
        assertEquals(1, big.size());
        assertEquals("big.mp4", big.get(0));

        controller.get().onBackPressed();
        waitFor(() -> current() instanceof StorageAnalysisMainFragment);
        current().getView().findViewById(R.id.ll_recent).performClick();
        waitFor(() -> current() instanceof StorageAnalysisDetailFragment
                && current().getView().findViewById(R.id.loading_view).getVisibility() == View.GONE);
        // Only app.apk (1 day old) and report.pdf (2 days old) are listed; misc/data.xyz, though
        // written with an age of 0 days, is not.
        List<String> recent = names((RecyclerView) current().getView().findViewById(R.id.rv));
        assertEquals(2, recent.size());
        assertEquals("report.pdf", recent.get(1));
        // Newer first: the 1-day-old app.apk comes before the 2-day-old report.pdf.
        assertEquals("app.apk", recent.get(0));
        // a long press picks the row and is consumed, so no click follows to undo it
        RecyclerView recentList = current().getView().findViewById(R.id.rv);
        assertTrue(recentList.getChildAt(0).performLongClick());
        View bar = current().getView().findViewById(R.id.fl_bottom_operate);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // With a row picked, the first back press closes the operation bar and does not leave the
        // screen.
        controller.get().onBackPressed();
        waitFor(() -> bar.getVisibility() == View.GONE);

        // The second back press leaves the detail screen for the main overview.
        controller.get().onBackPressed();
        waitFor(() -> current() instanceof StorageAnalysisMainFragment);
        current().getView().findViewById(R.id.ll_repeat).performClick();
        waitFor(() -> current() instanceof StorageAnalysisRepeatFragment
                && current().getView().findViewById(R.id.loading_view).getVisibility() == View.GONE);
        List<String> repeat = names((RecyclerView) current().getView().findViewById(R.id.rv));
        assertEquals(1, repeat.size());
        assertEquals("a.jpg", repeat.get(0));

        // Leaving lets go of FMService, which runs on.
        controller.pause().stop().destroy();
        // No bound connections remain, so the activity has unbound from the service during
        // destroy.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
