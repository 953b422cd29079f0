/*
 * Robolectric tests of the file-picking screen SelectFileForSendActivity, run against a small tree
 * written to external storage before each test: a root folder "send" holding the folders "sub"
 * (a.txt, b.txt, c.txt) and "other", plus top.txt. Each test opens the activity on that root
 * through start(). list() then waits until a folder's fragment shows all of the folder's entries,
 * row() finds a row by its shown name, and names() compares the listed names as a set. The tests
 * cover picking and returning files, copy, cut, paste and delete across folders, and that three
 * other screens start.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.support.v4.app.Fragment;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileBean;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseSendFilesTest {

    /**
     * The folder the activity opens on; sub is its child folder, which the tests browse into.
     */
    private File root;
    private File sub;

    /**
     * Rebuilds the tree before each test. Each file holds its own relative path as bytes, so no
     * file is empty; for example "sub/a.txt" writes 9 bytes.
     */
    @Before
    public void setUp() throws Exception {
        root = new File(Environment.getExternalStorageDirectory(), "send");
        sub = new File(root, "sub");
        // "other" stays empty, so the root lists two folders and one file.
        new File(root, "other").mkdirs();
        for (String name : new String[]{"sub/a.txt", "sub/b.txt", "sub/c.txt", "top.txt"}) {
            File file = new File(root, name);
            // Creates "sub" for the first three names; for top.txt the parent is the root, which
            // already exists.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(name.getBytes());
            out.close();
        }
    }

    /**
     * setup() runs the activity through create, start and resume with the "path" extra set to the
     * root, so the root is its first folder.
     */
    private SelectFileForSendActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFileForSendActivity.class)
                .putExtra("path", root.getPath());
        return Robolectric.buildActivity(SelectFileForSendActivity.class, intent).setup().get();
    }

    /** The listing of the folder's fragment, once it shows every entry of the folder. */
    private RecyclerView list(SelectFileForSendActivity a, File dir) throws Exception {
        // The number of entries on disk is the target; for the root that is 3 (sub, other,
        // top.txt).
        int expected = dir.list().length;
        // Up to 500 rounds with 10 ms sleeps, about five seconds, because the listing loads off
        // the main thread. Each round idles the main looper so that posted results and layout run.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            // Fragments are tagged with their folder's path, so this finds the fragment for dir
            // rather than whichever one is on top.
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(dir.getPath());
            if (f != null && f.getView() != null) {
                RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv);
                // Both counts must match: the adapter can hold the items before the RecyclerView
                // has laid them out, and row() and names() read only laid-out children.
                if (rv.getAdapter().getItemCount() == expected && rv.getChildCount() == expected) {
                    return rv;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("listing of " + dir + " not shown");
    }

    /**
     * Searches only the children laid out now, matching the tv_file_name text exactly, and fails
     * the test when none matches.
     */
    private static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.tv_file_name)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * A set, so row order doesn't matter; duplicate names would count once.
     */
    private static HashSet<String> names(RecyclerView rv) {
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void picksFilesInASubfolderAndReturnsThemToTheCaller() throws Exception {
        // Picks two files in sub, sends them, and checks what the caller would receive.
        SelectFileForSendActivity a = start();
        assertEquals(new HashSet<>(Arrays.asList("sub", "other", "top.txt")), names(list(a, root)));
        // The row is fetched from a fresh, fully loaded listing; clicking a folder row opens that
        // folder.
        row(list(a, root), "sub").performClick();

        RecyclerView rv = list(a, sub);
        // tv_pwd shows the path of the folder now open.
        assertEquals(sub.getPath(), ((TextView) a.findViewById(R.id.tv_pwd)).getText().toString());
        // Two ways of picking: a.txt through its check area rl_selected, b.txt by a click on the
        // row itself. The send label must then carry the count 2.
        row(rv, "a.txt").findViewById(R.id.rl_selected).performClick();
        row(rv, "b.txt").performClick();
        assertEquals(a.getString(R.string.send_tv, 2), ((TextView) a.findViewById(R.id.tv_send)).getText().toString());

        a.findViewById(R.id.tv_send).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The picks travel to the caller through a parcelled Intent.
        Parcel parcel = Parcel.obtain();
        shadowOf(a).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading the list back out of the parcel checks that each FileBean survives
        // serialization, not just the object in memory.
        ArrayList<FileBean> files = (ArrayList<FileBean>) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("files");
        HashSet<String> paths = new HashSet<>();
        for (FileBean bean : files) {
            paths.add(bean.path);
            assertEquals(2, bean.type);
            // The size each bean carries must equal the file's length on disk.
            assertEquals(new File(bean.path).length(), bean.size);
        }
        // Only a.txt and b.txt come back; c.txt was never picked.
        assertEquals(new HashSet<>(Arrays.asList(new File(sub, "a.txt").getPath(), new File(sub, "b.txt").getPath())), paths);
    }

    @Test
    public void aCopiedFileIsPastedIntoTheFolderBackedOutTo() throws Exception {
        SelectFileForSendActivity a = start();
        row(list(a, root), "sub").performClick();
        // The click on c.txt picks it so that copy has something to hold; the paste bar
        // ll_paste_bottom then shows.
        row(list(a, sub), "c.txt").performClick();
        a.findViewById(R.id.ll_copy).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_paste_bottom).getVisibility());

        // Back climbs from sub to the root while the copied pick is kept.
        a.onBackPressed();
        assertEquals(root.getPath(), ((TextView) a.findViewById(R.id.tv_pwd)).getText().toString());
        a.findViewById(R.id.ll_paste).performClick();
        // The copy runs off the main thread.
        for (int i = 0; i < 500 && !new File(root, "c.txt").isFile(); i++) Thread.sleep(10);
        assertTrue(new File(root, "c.txt").isFile());
        // The source stays where it was, since this is a copy and not a move.
        assertTrue(new File(sub, "c.txt").isFile());
        // list() waits for the root's listing to reach its new count of four entries, so c.txt
        // must now be shown.
        assertTrue(names(list(a, root)).contains("c.txt"));

        // Back at the first folder leaves the screen instead of emptying it.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFolderIsNotCutIntoItselfAndDeleteRemovesThePicks() throws Exception {
        SelectFileForSendActivity a = start();
        // sub is picked through its check area and cut; opening sub and pasting there would put
        // the folder inside itself.
        row(list(a, root), "sub").findViewById(R.id.rl_selected).performClick();
        a.findViewById(R.id.ll_cut).performClick();
        row(list(a, root), "sub").performClick();
        a.findViewById(R.id.ll_paste).performClick();
        // After the paste, sub is still a directory and holds no "sub" of its own.
        assertTrue(sub.isDirectory());
        assertFalse(new File(sub, "sub").exists());

        row(list(a, sub), "a.txt").performClick();
        // Delete opens the bottom sheet rl_bottom_content, and its tv_delete confirms the removal.
        a.findViewById(R.id.ll_delete).performClick();
        ViewGroup sheet = (ViewGroup) a.findViewById(R.id.rl_bottom_content);
        sheet.findViewById(R.id.tv_delete).performClick();
        assertFalse(new File(sub, "a.txt").exists());
        // Only the two files that were not picked remain listed.
        assertEquals(new HashSet<>(Arrays.asList("b.txt", "c.txt")), names(list(a, sub)));
    }

    @Test
    public void aFileCutAndPastedInItsOwnFolderIsKept() throws Exception {
        SelectFileForSendActivity a = start();
        row(list(a, root), "top.txt").findViewById(R.id.rl_selected).performClick();
        a.findViewById(R.id.ll_cut).performClick();
        a.findViewById(R.id.ll_paste).performClick();
        // The move runs off the main thread and then asks the listing to reload.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        // Cutting and pasting into the same folder must leave the file in place.
        assertTrue(new File(root, "top.txt").isFile());
    }

    @Test
    public void theScreensNothingOpensYetStart() {
        // The intro and share screens only need a non-empty content view.
        Activity intro = Robolectric.buildActivity(IntroduceSendFileActivity.class).setup().get();
        assertTrue(((ViewGroup) intro.findViewById(android.R.id.content)).getChildCount() > 0);
        Activity share = Robolectric.buildActivity(ShareAppForTransferActivity.class).setup().get();
        assertTrue(((ViewGroup) share.findViewById(android.R.id.content)).getChildCount() > 0);

        // FileActivity opened on sub must show sub's path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileActivity.class).putExtra("path", sub.getPath());
        FileActivity file = Robolectric.buildActivity(FileActivity.class, intent).setup().get();
        assertEquals(sub.getPath(), ((TextView) file.findViewById(R.id.tv_pwd)).getText().toString());
        file.findViewById(R.id.tv_edit).performClick();
        // Advancing the main looper a second lets delayed work run before visibility is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, file.findViewById(R.id.fl_bottom).getVisibility());
        assertEquals(View.VISIBLE, file.findViewById(R.id.bottomView).getVisibility());
        // Back leaves edit mode, which hides fl_bottom again.
        file.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, file.findViewById(R.id.fl_bottom).getVisibility());
    }
}
