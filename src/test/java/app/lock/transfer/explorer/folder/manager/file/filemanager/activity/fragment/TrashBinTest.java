/*
 * Checks the recycle bin under Robolectric through the real screens. setUp writes three files
 * under Docs, one inside an Album folder, empties the trash folder and binds an FDataService
 * instance. Tests move files to the trash from the folder browser and the image viewer, or seed
 * the trash directly with trashed. They then open the trash screen from the home screen and check
 * its list, properties dialogs, restore and purge. TrashBinDao records are read directly to
 * confirm what was stored. Because much of the work finishes later on the main looper, the helpers
 * poll through waitUntil and look views up again on every check.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.ImagesDetailsActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.OperateActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.DaoFactory;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.TrashBinDao;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ConstantUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrashBinTest {
    /**
     * docs is the source folder; trash is the fixed folder named by ConstantUtils.TRASH_BIN_DIR.
     */
    private File docs;
    private File trash;

    @Before
    public void setUp() throws Exception {
        docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        write(new File(docs, "a.txt"), "aaa");
        write(new File(docs, "b.txt"), "bbbb");
        write(new File(docs, "Album/c.txt"), "ccccc");
        // The trash folder is fixed when the app first loads; earlier tests may have left items.
        trash = new File(ConstantUtils.TRASH_BIN_DIR);
        // The whole trash folder is deleted before each test, so leftovers cannot change record or
        // file counts.
        FileUtil.delete(trash.getPath());
        // setupService creates the service, and its binder is registered by component name for any
        // bind to FDataService.
        FDataService service = Robolectric.setupService(FDataService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FDataService.class), service.onBind(null));
    }

    /**
     * Parent folders are created first; the contents fix the sizes: a.txt 3 B, b.txt 4 B and
     * Album/c.txt 5 B, so a.txt and b.txt together are 7 B.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes());
        out.close();
    }

    /**
     * Up to 1000 rounds, each idling the main looper for 10 ms before checking done and then
     * sleeping 10 ms of real time: at most about 10 s simulated, then an AssertionError naming
     * what.
     */
    private static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out: " + what);
    }

    /**
     * Only children already laid out are searched; the first exact name match is returned.
     */
    private static View row(RecyclerView rv, int nameId, String name) {
        // A tap lands once the list has laid out its last change.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(nameId)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * A set, so the order of rows and repeated names do not matter in comparisons.
     */
    private static HashSet<String> names(RecyclerView rv, int nameId) {
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /**
     * Names starting with a dot are left out, so the browser listing must match the folder's other
     * entries exactly.
     */
    private static HashSet<String> visible(File dir) {
        HashSet<String> names = new HashSet<>();
        for (String name : dir.list()) {
            if (!name.startsWith(".")) names.add(name);
        }
        return names;
    }

    /** The folder browser's listing of dir, from the home screen's storage entry. */
    private RecyclerView browse(final OperateActivity a, final File dir) throws Exception {
        waitUntil("home screen", new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.main_tool_viewer) != null;
            }
        });
        a.findViewById(R.id.main_tool_viewer).performClick();
        final RecyclerView[] rv = new RecyclerView[1];
        waitUntil("listing of storage", new Callable<Boolean>() {
            public Boolean call() {
                rv[0] = (RecyclerView) a.findViewById(R.id.rv);
                // The storage listing must show the folder's name before its row is tapped.
                return rv[0] != null && names(rv[0], R.id.tv_file_name).contains(dir.getName());
            }
        });
        row(rv[0], R.id.tv_file_name, dir.getName()).performClick();
        waitUntil("listing of " + dir, new Callable<Boolean>() {
            public Boolean call() {
                rv[0] = (RecyclerView) a.findViewById(R.id.rv);
                // The folder counts as open only when the listed names equal the visible names on
                // disk.
                return rv[0] != null && names(rv[0], R.id.tv_file_name).equals(visible(dir));
            }
        });
        return rv[0];
    }

    /** The trash list, opened from the home screen's recycle bin tile, once it shows count rows. */
    private RecyclerView trashList(final OperateActivity a, final int count) throws Exception {
        final RecyclerView[] rv = new RecyclerView[1];
        waitUntil("trash list", new Callable<Boolean>() {
            public Boolean call() {
                rv[0] = (RecyclerView) a.findViewById(R.id.rv_recycled_list);
                if (rv[0] == null || rv[0].getChildCount() != count) return false;
                for (String name : names(rv[0], R.id.item_file_name)) {
                    if (name.isEmpty()) return false;
                }
                return true;
            }
        });
        return rv[0];
    }

    /**
     * Up to five back presses, each followed by 1 s of looper time, stopping once the home
     * screen's backup view exists.
     */
    private RecyclerView openTrash(final OperateActivity a, int count) throws Exception {
        // Back goes up the browser's folders to the home screen.
        for (int i = 0; i < 5 && a.findViewById(R.id.main_backup_view) == null; i++) {
            a.onBackPressed();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        a.findViewById(R.id.main_backup_view).performClick();
        return trashList(a, count);
    }

    /**
     * The dialog is looked up in host's child fragment manager and must be showing before it is
     * returned.
     */
    private static DialogFragment dialog(final Fragment host, final String tag) throws Exception {
        waitUntil(tag, new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment d = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
                return d != null && d.getDialog() != null && d.getDialog().isShowing();
            }
        });
        return (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * The trash screen fills the activity's root container; trashChild sits inside that screen's
     * child fragment manager in fl_container.
     */
    private TrashBinFragment trashScreen(OperateActivity a) {
        return (TrashBinFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_root);
    }

    private TrashBinChildFragment trashChild(OperateActivity a) {
        return (TrashBinChildFragment) trashScreen(a).getChildFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** Each name lies in the trash, recorded as docs/name.txt. */
    private void trashed(String... names) throws Exception {
        TrashBinDao dao = (TrashBinDao) DaoFactory.getInstance().createItemDao(0);
        for (String name : names) {
            write(new File(trash, name), name);
            dao.insert(new TrashBinFragment.DocWrap(new File(trash, name).getPath(),
                    new File(trash, name + ".txt").getPath(), new File(docs, name + ".txt").getPath()));
        }
    }

    /**
     * A fresh query on each call, so polling sees the current database rows.
     */
    private List<TrashBinFragment.DocWrap> records() {
        return ((TrashBinDao) DaoFactory.getInstance().createItemDao(0)).selectAll();
    }

    @Test
    public void trashesFromBothScreensThenListsRestoresAndPurges() throws Exception {
        // The main screen: pick two files and a folder in the browser and delete them to the trash.
        final OperateActivity a = Robolectric.buildActivity(OperateActivity.class).setup().get();
        RecyclerView rv = browse(a, docs);
        // The long press starts selection with a.txt; the taps add b.txt and the Album folder.
        row(rv, R.id.tv_file_name, "a.txt").performLongClick();
        row(rv, R.id.tv_file_name, "b.txt").performClick();
        row(rv, R.id.tv_file_name, "Album").performClick();
        // Delete opens a bottom sheet, and its tv_delete button confirms the move to the trash.
        a.findViewById(R.id.ll_delete).performClick();
        final View sheet = a.findViewById(R.id.rl_bottom_remind_root);
        sheet.findViewById(R.id.tv_delete).performClick();
        // Three records, with Album as one entry, and an empty Docs mean the move is complete.
        waitUntil("delete to trash", new Callable<Boolean>() {
            public Boolean call() {
                return docs.list().length == 0 && records().size() == 3;
            }
        });
        assertTrue(new File(trash, ".nomedia").exists());
        // Each stored copy lies directly in the trash folder, and its original path is Docs plus
        // the record file's name.
        for (TrashBinFragment.DocWrap record : records()) {
            File stored = new File(record.getMaskPath());
            assertEquals(trash, stored.getParentFile());
            assertTrue(stored.exists());
            assertEquals(new File(docs, record.getFile().getName()).getPath(), record.getOriginalPath());
        }

        // The image viewer deletes its picture to the trash too.
        final File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/p.jpg");
        write(photo, "jpeg");
        ImagesDetailsActivity viewer = Robolectric.buildActivity(ImagesDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo))).setup().get();
        // The checks follow the confirmation without waiting, so the viewer's delete must finish
        // during the click and add a fourth record.
        viewer.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertFalse(photo.exists());
        assertEquals(4, records().size());

        // The trash screen lists all four under their original names.
        RecyclerView list = openTrash(a, 4);
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt", "Album", "p.jpg")), names(list, R.id.item_file_name));
        // b.txt was written with four bytes.
        assertEquals("4 B", ((TextView) row(list, R.id.item_file_name, "b.txt").findViewById(R.id.tv_item_file_size)).getText().toString());

        // The five-column grid shows the same items, and back to the list.
        a.findViewById(R.id.iv_select_mode).performClick();
        assertEquals(5, ((android.support.v7.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount());
        waitUntil("grid", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView grid = (RecyclerView) a.findViewById(R.id.rv_recycled_list);
                return grid.getChildCount() == 4 && names(grid, R.id.tv_item_trash_grid_name).contains("Album");
            }
        });
        // Toggled back to the list, which is looked up again before use.
        a.findViewById(R.id.iv_select_mode).performClick();
        list = trashList(a, 4);

        // Several picked: the count; one tapped: its own lines, from where it is restored.
        TrashBinFragment screen = trashScreen(a);
        // With a.txt and b.txt picked, the properties dialog shows 2 items and 3 + 4 = 7 B.
        a.findViewById(R.id.tv_edit).performClick();
        row(list, R.id.item_file_name, "a.txt").performClick();
        row(list, R.id.item_file_name, "b.txt").performClick();
        a.findViewById(R.id.tvProperties).performClick();
        Dialog multi = dialog(screen, "tag_trash_properties").getDialog();
        assertEquals(a.getString(R.string.contain__, 2), text(multi, R.id.tv_contains));
        assertEquals(a.getString(R.string.size, "7 B"), text(multi, R.id.tv_size));
        multi.findViewById(R.id.tv_cancel).performClick();
        a.findViewById(R.id.tv_quit_edit).performClick();

        // Outside edit mode, one tap opens that item's own properties: its original location and
        // the folder type.
        row(list, R.id.item_file_name, "Album").performClick();
        Dialog single = dialog(screen, "tag_trash_properties").getDialog();
        assertEquals(a.getString(R.string.location, new File(docs, "Album").getPath()), text(single, R.id.tv_path));
        assertEquals(a.getString(R.string.type, a.getString(R.string.folder)), text(single, R.id.tv_type));
        // The restore dialog appears in the child fragment; afterwards the list and the records
        // drop to 3, and c.txt is back with its five bytes.
        single.findViewById(R.id.tv_restore).performClick();
        dialog(trashChild(a), "tag_trash_restore");
        list = trashList(a, 3);
        assertEquals("ccccc", new String(java.nio.file.Files.readAllBytes(new File(docs, "Album/c.txt").toPath())));
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt", "p.jpg")), names(list, R.id.item_file_name));
        assertEquals(3, records().size());

        // Emptying the bin deletes the rest for good after the confirmation.
        a.findViewById(R.id.tvRemove).performClick();
        dialog(trashChild(a), "tag_trash_delete").getDialog().findViewById(R.id.dialog_btn_ok).performClick();
        waitUntil("trash emptied", new Callable<Boolean>() {
            public Boolean call() {
                return records().isEmpty() && a.findViewById(R.id.v_empty).getVisibility() == View.VISIBLE;
            }
        });
        // Only .nomedia is left in the trash, and a.txt is not put back in Docs.
        assertEquals(Arrays.asList(".nomedia"), Arrays.asList(trash.list()));
        assertFalse(new File(docs, "a.txt").exists());
    }

    @Test
    public void dropsRecordsWhoseFileIsGoneAndKeepsOneListWhenShownAgain() throws Exception {
        // The stored file of "gone" is deleted, so its record points at nothing.
        trashed("kept", "gone");
        new File(trash, "gone").delete();

        OperateActivity a = Robolectric.buildActivity(OperateActivity.class).setup().get();
        // Only kept.txt is listed, and the record of the missing file is removed from the
        // database.
        RecyclerView list = openTrash(a, 1);
        assertEquals(new HashSet<>(Arrays.asList("kept.txt")), names(list, R.id.item_file_name));
        assertEquals(1, records().size());

        // Another screen on top and back again: the trash screen still holds one list.
        a.startFragment(new Fragment());
        shadowOf(getMainLooper()).idle();
        a.onBackPressed();
        trashList(a, 1);
        assertEquals(1, trashScreen(a).getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aRestoreEndsThoughTheScreenIsLeftOrRecreated() throws Exception {
        trashed("one", "two");
        ActivityController<OperateActivity> c = Robolectric.buildActivity(OperateActivity.class).setup();
        RecyclerView list = openTrash(c.get(), 2);

        // The restore's tasks are held and run by hand: it ends after the screen's state was saved.
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is queued into held instead of run, so the test decides when the restore
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        row(list, R.id.item_file_name, "one.txt").performClick();
        dialog(trashScreen(c.get()), "tag_trash_properties").getDialog().findViewById(R.id.tv_restore).performClick();
        dialog(trashChild(c.get()), "tag_trash_restore");
        // State is saved and the activity stopped before the held tasks run, so the restore
        // finishes while the screen is stopped.
        c.pause().saveInstanceState(new Bundle()).stop();
        for (Runnable task : held) {
            task.run();
        }
        // Emptied so that only tasks from the second restore are run below.
        held.clear();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After restarting, the file is back and the restore dialog is gone.
        c.start().resume();
        assertEquals("one", new String(Files.readAllBytes(new File(docs, "one.txt").toPath())));
        assertNull(trashChild(c.get()).getChildFragmentManager().findFragmentByTag("tag_trash_restore"));

        // Recreated during a restore: the task goes on without the screen it was started from.
        row(trashList(c.get(), 1), R.id.item_file_name, "two.txt").performClick();
        dialog(trashScreen(c.get()), "tag_trash_properties").getDialog().findViewById(R.id.tv_restore).performClick();
        dialog(trashChild(c.get()), "tag_trash_restore");
        Bundle state = new Bundle();
        // The first activity is fully destroyed after its state is saved, and a new one is built
        // from that state below.
        c.pause().saveInstanceState(state).stop().destroy();
        // A new home screen may animate its guide for ever: frames then come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // The held tasks run only after the new activity exists, while the activity that started
        // them is destroyed; the file must still be restored.
        Robolectric.buildActivity(OperateActivity.class).setup(state);
        for (Runnable task : held) {
            task.run();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("two", new String(Files.readAllBytes(new File(docs, "two.txt").toPath())));
    }
}
