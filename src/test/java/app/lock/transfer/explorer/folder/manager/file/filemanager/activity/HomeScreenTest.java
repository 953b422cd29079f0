/*
 * Robolectric tests of the home screen OperateActivity on a 360x640 dp xhdpi screen. Most tests
 * reach it through StartTest.start with files written under external storage, and startHome then
 * waits until the recent-files reload button shows. click() performs a click, then drives thirty
 * 20 ms looper steps and draws the window after each one, so that animations such as the drawer's
 * can finish. find() picks a shown view by its id and by a text in it or in its parent row. The
 * tests cover the storage card, the tool tiles, recent files, the drawer, the permission card,
 * back handling and the rating dialog.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.StartTest;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.ArchiveFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.DocumentFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.FileFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.ImagesFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.InstalledAppsFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.MainFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.MusicFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.TrashBinFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.VideoExplorerFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OpenFileSelectorDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.PermissionSettingGuideDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.RatingDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, each from the program's own start (StartTest.start). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {

    /**
     * The activity under test; set by startHome or directly by a test, and read by every helper.
     */
    private OperateActivity home;

    /**
     * The files are relative paths handed to StartTest.start. Once iv_reload_file_log is shown,
     * the home content counts as ready.
     */
    private OperateActivity startHome(String... files) throws Exception {
        home = StartTest.start(files);
        StartTest.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is null until the home content is inflated, so that case is checked
                // before isShown.
                return home.findViewById(R.id.iv_reload_file_log) != null && home.findViewById(R.id.iv_reload_file_log).isShown();
            }
        });
        return home;
    }

    /**
     * Runs everything posted to the main looper that falls due within 500 ms of virtual time.
     */
    private void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks, then runs frames and draws them, as the screen does (the drawer settles while drawn). */
    private void click(View view) {
        view.performClick();
        // A 720x1280 bitmap matches 360x640 dp at xhdpi's scale of 2, the screen size set in
        // @Config.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888));
        // 30 rounds of 20 ms come to 600 ms of virtual time, with a draw after each round.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The shown view of the screen with this id whose row also shows the text (or the first one). */
    private View find(int id, String text) {
        // Collects every shown view with the id, then tries them from the last collected backward.
        // A null text accepts the first view tried.
        List<View> found = new ArrayList<>();
        collect(home.getWindow().getDecorView(), id, found);
        for (int i = found.size() - 1; i >= 0; i--) {
            View view = found.get(i);
            List<String> texts = new ArrayList<>();
            StartTest.collectTexts(view, texts);
            // The parent's texts count too, because the id often marks one part of a row, such as
            // a check box or a container, whose label sits beside it.
            if (view.getParent() instanceof View) {
                StartTest.collectTexts((View) view.getParent(), texts);
            }
            if (text == null || texts.contains(text)) {
                return view;
            }
        }
        // The id's entry name makes the failure message readable.
        throw new AssertionError("no view " + home.getResources().getResourceEntryName(id) + " with " + text);
    }

    /**
     * Walks the tree depth-first and skips any view that is not shown along with everything under
     * it, so ids in hidden fragments or collapsed views are never found.
     */
    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * The fragment now in fl_fragment_root, the container where the home screen swaps its inner
     * screens.
     */
    private Fragment top() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_root);
    }

    /**
     * Consumes one started intent and reports it by class name, or by action when it has no
     * component; null when nothing started.
     */
    private String nextActivity() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * Every text in the window, gathered by StartTest.collectTexts.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        StartTest.collectTexts(home.getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void storageCardShowsUsageAndOpensCleanAndBrowser() throws Exception {
        startHome("Download/report.pdf");
        // 16.0 GB used of 64.0 GB is 25 %, and the card must show both figures.
        assertTrue(texts().containsAll(Arrays.asList("16.0 GB/64.0 GB", "25% used")));
        // The clean button starts JunkScanActivity; the viewer button instead swaps FileFragment
        // into the home screen.
        click(find(R.id.main_storage_clean, null));
        assertEquals(JunkScanActivity.class.getName(), nextActivity());
        click(find(R.id.main_tool_viewer, null));
        assertTrue(top() instanceof FileFragment);
    }

    @Test
    public void toolTilesOpenTheirScreens() throws Exception {
        startHome();
        click(find(R.id.main_clean_view, null));
        assertEquals(JunkScanActivity.class.getName(), nextActivity());
        // Tiles and their expected fragment classes are paired by index.
        int[] tiles = {R.id.main_music_view, R.id.main_video_view, R.id.main_app_view, R.id.main_image_view,
                R.id.main_doc_view, R.id.main_archive_view, R.id.main_backup_view};
        Class<?>[] screens = {MusicFragment.class, VideoExplorerFragment.class, InstalledAppsFragment.class,
                ImagesFragment.class, DocumentFragment.class, ArchiveFragment.class, TrashBinFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            click(find(tiles[i], null));
            assertEquals(screens[i], top().getClass());
            // Pops synchronously and then idles, so MainFragment and its tiles are shown again
            // before the next tile is searched.
            home.getSupportFragmentManager().popBackStackImmediate();
            idle();
            assertTrue(top() instanceof MainFragment);
        }
    }

    @Test
    public void recentFilesOpenSelectGroupAndReload() throws Exception {
        startHome("Download/report.pdf");
        // Tapping the recent file's row opens OpenFileSelectorDialog to choose an app.
        click(find(R.id.ll_container, "report.pdf"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenFileSelectorDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Checking the file's box enters edit mode; back then hides the operate bar.
        click(find(R.id.iv_box, "report.pdf"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_edit).getVisibility());
        home.onBackPressed();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.fl_bottom_operate).getVisibility());

        // The group header names the folder and its count of new files, and opens FileFragment at
        // the document id "primary:Download".
        click(find(R.id.ll_header, "Download: 1 new files"));
        assertTrue(top() instanceof FileFragment);
        assertEquals("primary:Download", top().getArguments().getString("targetDocId"));
        home.onBackPressed();
        idle();

        // A second file is written and the reload button pressed; once it is listed, the header
        // count must read 2.
        write("Download/notes.txt");
        click(find(R.id.iv_reload_file_log, null));
        StartTest.waitFor(home, "notes.txt");
        assertTrue(texts().contains("Download: 2 new files"));
    }

    @Test
    public void drawerOpensAboutFtpAndSettings() throws Exception {
        startHome();
        int[] items = {R.id.ll_about, R.id.ll_ftp, R.id.setting_white_layout};
        Class<?>[] screens = {AboutActivity.class, FTPServerActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each round opens the drawer from main_more, taps one item, and checks that it starts
            // its activity and closes the drawer.
            click(home.findViewById(R.id.main_more));
            assertTrue(((DrawerLayout) home.findViewById(R.id.dl)).isDrawerOpen(Gravity.START));
            click(home.findViewById(items[i]));
            assertEquals(screens[i].getName(), nextActivity());
            assertFalse(((DrawerLayout) home.findViewById(R.id.dl)).isDrawerOpen(Gravity.START));
        }
    }

    @Test
    public void missingPermissionCardAsksAndResultShowsOverlayGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartTest.bindAsAndroid(FDataService.class);
        // Built directly rather than through StartTest.start; the missing-permission card must
        // show, and the request the activity made on its own is kept as asked.
        ActivityController<OperateActivity> controller = Robolectric.buildActivity(OperateActivity.class).setup();
        home = controller.get();
        View card = home.findViewById(R.id.cv_note_missing_permissions);
        assertEquals(View.VISIBLE, card.getVisibility());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        card.performClick();
        ShadowActivity.PermissionsRequest askedAgain = shadowOf(home).getLastRequestedPermission();
        // A different request object shows that the card's click asked again.
        assertTrue(asked != askedAgain);
        // Only the low 16 bits are compared, because the support library can pack other bits above
        // a request code.
        assertEquals(10086, askedAgain.requestCode & 0xffff);
        assertTrue(Arrays.asList(askedAgain.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The guide may show at this point; it is closed so that the next check sees only what the
        // grant brings.
        dismissGuide();

        // The user taps Allow on the first request: the guide to the overlay permission follows,
        // and the card goes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Answering the first request with both permissions granted must bring up the overlay
        // guide.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(dismissGuide());
        // Pausing and resuming makes the screen check again, and the card then hides.
        controller.pause().resume();
        assertEquals(View.GONE, card.getVisibility());
    }

    /** Closes the overlay-permission guide (its animation repeats while it shows); true if it showed. */
    private boolean dismissGuide() {
        if (ShadowDialog.getLatestDialog() instanceof PermissionSettingGuideDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().dismiss();
            idle();
            return true;
        }
        return false;
    }

    @Test
    public void backClosesSheetThenEditModeThenScreensThenExitsOnSecondPress() throws Exception {
        startHome("Download/report.pdf");
        click(find(R.id.iv_box, "report.pdf"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_bottom_operate).getVisibility());
        home.onBackPressed();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.fl_bottom_operate).getVisibility());

        click(home.findViewById(R.id.main_more));
        assertTrue(((DrawerLayout) home.findViewById(R.id.dl)).isDrawerOpen(Gravity.START));
        home.onBackPressed();
        // Used for its frame loop, so the drawer closed by back can finish moving before it is
        // checked.
        click(home.findViewById(R.id.dl));
        assertFalse(((DrawerLayout) home.findViewById(R.id.dl)).isDrawerOpen(Gravity.START));

        click(find(R.id.main_music_view, null));
        home.onBackPressed();
        idle();
        assertTrue(top() instanceof MainFragment);

        // The first back only warns. After 3 seconds that warning has lapsed, so the next press
        // warns again, and a third press right after it finishes the screen.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void ratingAfterCleanOpensStoreForHighStarsAndMailForLow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The flag stands for returning from a clean; the home screen must show the rating dialog
        // and clear the flag.
        SharedPreferenceUtil.getLocalStatShared(app).edit().putBoolean("junk_result_back", true).commit();
        startHome();
        RatingDialog dialog = (RatingDialog) home.getSupportFragmentManager().findFragmentByTag("tag_rating_dialog");
        assertNotNull(dialog);
        assertFalse(SharedPreferenceUtil.getLocalStatShared(app).getBoolean("junk_result_back", true));
        View view = dialog.getView();
        // ok is clicked first, then 5 stars and rate_now open this package's market page and store
        // "rated".
        click(view.findViewById(R.id.ok));
        ((android.widget.RatingBar) view.findViewById(R.id.ratingbar)).setRating(5);
        click(view.findViewById(R.id.rate_now));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(SharedPreferenceUtil.getLocalStatShared(app).getBoolean("rated", false));

        dialog = RatingDialog.newInstance();
        dialog.show(home.getSupportFragmentManager(), "again");
        idle();
        view = dialog.getView();
        click(view.findViewById(R.id.ok));
        ((android.widget.RatingBar) view.findViewById(R.id.ratingbar)).setRating(2);
        click(view.findViewById(R.id.rate_now));
        assertEquals(View.VISIBLE, view.findViewById(R.id.llEmailLayout).getVisibility());
        click(view.findViewById(R.id.email_dialog_ok));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /**
     * Writes a file under external storage whose content is its own relative path, making parent
     * folders as needed.
     */
    private static void write(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(path.getBytes());
        out.close();
    }
}
