/*
 * Exercises FileFragment inside OperateActivity: stepping into folders, the path bar and back
 * button, list and grid styles, picking, and operations whose results must show up in the listing.
 * Each folder is shown by a FileExploreChildFragment in the browser's child fragment manager. list
 * polls until the visible child for a folder shows exactly the names on disk, and until waits for
 * a file to appear or vanish after a background operation. The files field is set by open and read
 * by every helper, so open must run before them.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.OperateActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OpenFileSelectorDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from four files under sd/browse, each holding its own path as its bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseFolderTest {

    private File sd;
    /**
     * Hosts the browser; copy, cut, paste and delete controls are looked up on this activity, not
     * on the fragment.
     */
    private OperateActivity activity;
    /**
     * Kept so a test can read the primary root's rootId and build a document id from it.
     */
    private FDataService service;
    /**
     * The browser under test; open replaces it.
     */
    private FileFragment files;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sd = Environment.getExternalStorageDirectory();
        for (String name : new String[]{"browse/A/B/deep.txt", "browse/A/one.txt", "browse/A/two.txt", "browse/keep.txt"}) {
            File file = new File(sd, name);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(name.getBytes());
            out.close();
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The data service binds as Android would bind it.
        service = Robolectric.buildService(FDataService.class).create().get();
        // Every bindService call for FDataService in the app gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FDataService.class),
                service.onBind(new Intent(app, FDataService.class)));
        activity = Robolectric.buildActivity(OperateActivity.class).setup().get();
        // The browser with no start location opens at the storage root, as the first list(sd) in
        // the tests expects.
        open(FileFragment.getInstance());
    }

    /** What the home screen does with the browser it opens. */
    private void open(FileFragment fragment) {
        // Sets the field before starting the fragment, so list, title and crumb already use the
        // new browser.
        files = fragment;
        activity.startFragment(files);
    }

    /** The shown folder's listing, once it holds exactly the folder's entries (tasks may still be changing them). */
    private RecyclerView list(File dir) throws Exception {
        // Up to 1000 rounds, each moving the looper on 50 ms and sleeping 5 ms. The wanted set is
        // read from disk again in every round, and hidden entries are included here.
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            HashSet<String> expected = new HashSet<>(Arrays.asList(dir.list()));
            // Until the fragment is added there are no child fragments to search, and the round
            // simply waits.
            List<Fragment> children = files.isAdded() ? files.getChildFragmentManager().getFragments() : null;
            if (children != null) {
                for (Fragment f : children) {
                    if (f instanceof FileExploreChildFragment && f.isVisible()
                            && dir.getPath().equals(((FileExploreChildFragment) f).getCurrentDocumentInfo().path)) {
                        // The child must be visible and showing dir's path. That way a folder kept
                        // on the back stack, or one still loading, does not count.
                        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv);
                        if (names(rv).equals(expected)) {
                            return rv;
                        }
                    }
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("listing of " + dir + " not shown");
    }

    /** Waits for the host's task to create or remove the file. */
    private static void until(File file, boolean exists) throws Exception {
        // The check runs first, so the loop returns at once if the file is already in the wanted
        // state; the assertion after the loop reports a timeout.
        for (int i = 0; i < 1000 && file.exists() != exists; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertEquals(exists, file.exists());
    }

    /**
     * Reads only attached rows, so this set is only complete while every row fits on screen.
     */
    private static HashSet<String> names(RecyclerView rv) {
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.tv_file_name)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private String title() {
        return ((TextView) files.getView().findViewById(R.id.tv_pwd)).getText().toString();
    }

    /**
     * Finds a TextView in the path bar whose text is exactly name; other child views of the bar
     * are skipped.
     */
    private View crumb(String name) {
        ViewGroup crumbs = (ViewGroup) files.getView().findViewById(R.id.ll_director_list);
        for (int i = 0; i < crumbs.getChildCount(); i++) {
            View v = crumbs.getChildAt(i);
            if (v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError(name + " not in the path bar");
    }

    /**
     * Steps into browse/A by tapping rows, checks the title and both crumbs, shows that a file
     * opens the open-with selector, then returns with the browse crumb and the back button.
     */
    @Test
    public void browsesIntoAFolderAndBackThroughThePathBar() throws Exception {
        File browse = new File(sd, "browse");
        File a = new File(browse, "A");
        row(list(sd), "browse").performClick();
        row(list(browse), "A").performClick();
        RecyclerView rv = list(a);
        assertEquals("A", title());
        crumb("browse");
        crumb("A");
        // A file row shows its size, a folder row does not.
        assertEquals(View.VISIBLE, row(rv, "one.txt").findViewById(R.id.tv_des1).getVisibility());
        assertEquals(View.GONE, row(rv, "B").findViewById(R.id.tv_des1).getVisibility());
        row(rv, "one.txt").performClick();
        // Tapping a file shows the selector dialog; it is closed again so the path bar can be
        // tapped afterwards.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenFileSelectorDialog);
        ShadowDialog.getLatestDialog().dismiss();

        crumb("browse").performClick();
        list(browse);
        assertEquals("browse", title());
        // From browse, the back button goes up one level to the storage root.
        files.getView().findViewById(R.id.rl_back).performClick();
        list(sd);
    }

    /**
     * A browser opened at a document id shows that folder straight away. Tapping the crumb of its
     * parent, which this browser has not shown before, opens that folder. Both times the child
     * back stack holds one entry.
     */
    @Test
    public void opensAtADocumentIdAndThePathBarOpensAFolderNotVisitedYet() throws Exception {
        File browse = new File(sd, "browse");
        list(sd);
        // As a recent-files group header opens the folder of its files.
        open(FileFragment.getInstance(service.getPrimaryRoot().rootId + ":browse/A"));
        // The id is rootId, a colon, then the path under the root, so it points at sd/browse/A.
        list(new File(browse, "A"));
        assertEquals(1, files.getChildFragmentManager().getBackStackEntryCount());
        crumb("browse").performClick();
        list(browse);
        assertEquals(1, files.getChildFragmentManager().getBackStackEntryCount());
    }

    /**
     * The style button changes the current list from a linear to a grid layout. Grid rows have no
     * tv_des1 view at all. A folder opened after the change also starts as a grid.
     */
    @Test
    public void theStyleSwitchesBetweenListAndGrid() throws Exception {
        row(list(sd), "browse").performClick();
        File browse = new File(sd, "browse");
        assertTrue(list(browse).getLayoutManager() instanceof LinearLayoutManager);
        files.getView().findViewById(R.id.rl_style).performClick();
        RecyclerView rv = list(browse);
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(row(rv, "keep.txt").findViewById(R.id.tv_des1) == null);
        // A folder opened afterwards starts in the chosen style.
        row(rv, "A").performClick();
        assertTrue(list(new File(browse, "A")).getLayoutManager() instanceof GridLayoutManager);
    }

    /**
     * A long press starts edit mode and the title counts the picks. Select-all picks all three
     * entries of A (B, one.txt and two.txt). Copy and paste into the parent, making a folder with
     * createFold, and deleting through the bottom sheet each change the disk, and list then waits
     * for the listing to match.
     */
    @Test
    public void picksGoToTheHostAndAPasteNewFolderAndDeleteChangeTheListing() throws Exception {
        File browse = new File(sd, "browse");
        File a = new File(browse, "A");
        row(list(sd), "browse").performClick();
        row(list(browse), "A").performClick();
        RecyclerView rv = list(a);
        row(rv, "one.txt").performLongClick();
        assertEquals(activity.getString(R.string.str_selected, 1), title());
        files.getView().findViewById(R.id.iv_select_all).performClick();
        // A holds the folder B and the files one.txt and two.txt, which makes 3.
        assertEquals(activity.getString(R.string.str_selected, 3), title());
        // A second tap on select-all comes before tapping two.txt, and the copy below then takes
        // two.txt.
        files.getView().findViewById(R.id.iv_select_all).performClick();
        row(list(a), "two.txt").performClick();

        // Copy two.txt, go up and paste it there.
        activity.findViewById(R.id.ll_copy).performClick();
        files.getView().findViewById(R.id.rl_back).performClick();
        list(browse);
        // The paste runs as a background task, so until waits for the copied file before the
        // listing is checked.
        activity.findViewById(R.id.ll_paste).performClick();
        until(new File(browse, "two.txt"), true);
        rv = list(browse);
        assertTrue(new File(a, "two.txt").isFile());

        // Called straight on the fragment rather than through a dialog; the folder appears only
        // once the host's task has run.
        files.createFold("made");
        until(new File(browse, "made"), true);
        rv = list(browse);
        assertTrue(new File(browse, "made").isDirectory());

        row(rv, "keep.txt").performLongClick();
        activity.findViewById(R.id.ll_delete).performClick();
        // The delete is confirmed from the bottom sheet under rl_bottom_remind_root.
        activity.findViewById(R.id.rl_bottom_remind_root).findViewById(R.id.tv_delete).performClick();
        until(new File(browse, "keep.txt"), false);
        list(browse);
    }

    /**
     * Cutting keep.txt out of browse and pasting it into A changes browse while A is shown. Going
     * back must then show browse as it is on disk, not as it was listed before the cut.
     */
    @Test
    public void aFolderPoppedBackToAfterACutAndPasteInItsSubfolderShowsWhatIsOnDisk() throws Exception {
        File browse = new File(sd, "browse");
        row(list(sd), "browse").performClick();
        row(list(browse), "keep.txt").performLongClick();
        activity.findViewById(R.id.ll_cut).performClick();
        row(list(browse), "A").performClick();
        list(new File(browse, "A"));
        activity.findViewById(R.id.ll_paste).performClick();
        until(new File(browse, "A/keep.txt"), true);
        files.getView().findViewById(R.id.rl_back).performClick();
        // list waits until browse's listing matches the disk, and keep.txt must be absent from it.
        assertFalse(names(list(browse)).contains("keep.txt"));
    }
}
