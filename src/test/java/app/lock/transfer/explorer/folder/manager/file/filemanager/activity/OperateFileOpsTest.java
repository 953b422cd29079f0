/*
 * Drives the file browser inside OperateActivity through copy, cut, delete, rename, create, info,
 * open-with, share and the SAF grant for a second volume, then checks the results on external
 * storage. Each test first calls browse, which opens the home screen's browser and steps into one
 * folder. It then picks rows with pick and taps the action bar, bottom sheets or dialogs.
 * Background work is awaited with waitUntil, which idles the main looper and also sleeps in real
 * time so worker threads can move on. The fields a and rv are reset by browse and listed, so the
 * helpers rely on that call order.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.concurrent.Callable;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.DaoFactory;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.TrashBinDao;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ConstantUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier gives the short listings room, because names and row only see rows
 * that are attached as child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class OperateFileOpsTest {
    /**
     * Storage root, read once in setUp; browse expects its argument to be a direct child of this
     * folder.
     */
    private File sd;
    /**
     * Docs holds a.txt (3 bytes), b.txt (4 bytes), Album/c.txt (5 bytes) and an empty Dest, all
     * rebuilt before each test.
     */
    private File docs;
    /**
     * The activity under test, replaced on each call to browse.
     */
    private OperateActivity a;
    /**
     * The browser's current list; listed fetches it again on every poll because the view in use
     * can change when the shown folder changes.
     */
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        // The directory sizes checked in the info test follow from these contents: a.txt plus
        // Album comes to 3 + 5 = 8 bytes.
        sd = Environment.getExternalStorageDirectory();
        docs = new File(sd, "Docs");
        write(new File(docs, "a.txt"), "aaa");
        write(new File(docs, "b.txt"), "bbbb");
        write(new File(docs, "Album/c.txt"), "ccccc");
        new File(docs, "Dest").mkdirs();
        // Without these grants the app would not list storage at all, and every listing wait would
        // time out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Binding to FDataService is answered with this service's own binder, so the activity
        // talks to a real instance running in the test process.
        FDataService service = Robolectric.setupService(FDataService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FDataService.class), service.onBind(null));
    }

    /**
     * Creates any missing parent folders first, so paths such as Album/c.txt can be written in one
     * call.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes());
        out.close();
    }

    private static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()));
    }

    /**
     * Runs up to 1000 rounds, each advancing the main looper by 10 ms and then sleeping 10 ms in
     * real time. A wait therefore gives up after about ten seconds of each kind of time. The real
     * sleep is what lets the app's background threads finish; idling the looper alone would only
     * run main-thread work.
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
     * The result is compared with the browser's rows in listed, so names starting with a dot are
     * left out to match what the browser shows.
     */
    private static HashSet<String> visible(File dir) {
        HashSet<String> names = new HashSet<>();
        for (String name : dir.list()) {
            if (!name.startsWith(".")) names.add(name);
        }
        return names;
    }

    private static HashSet<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /**
     * Reads the name text of each attached row in rv. Rows scrolled out of view are not counted.
     */
    private HashSet<String> names() {
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        }
        return names;
    }

    /**
     * Finds the row whose name text matches exactly and fails the test if no attached row carries
     * that name.
     */
    private View row(String name) {
        // A tap lands once the list has laid out its last change.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.tv_file_name)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Waits until the browser lists exactly what dir holds on storage. */
    private void listed(final File dir) throws Exception {
        // Both the view lookup and the name comparison run inside the poll, so the loop ends only
        // once the activity has a list and that list matches the disk.
        waitUntil("listing of " + dir, new Callable<Boolean>() {
            public Boolean call() {
                rv = (RecyclerView) a.findViewById(R.id.rv);
                return rv != null && names().equals(visible(dir));
            }
        });
    }

    /** Opens the home screen's folder browser and goes into dir, a folder of the storage root. */
    private void browse(File dir) throws Exception {
        // setup() takes the activity through create, start and resume, but the home screen's
        // controls may appear only later, so the test waits for them.
        a = Robolectric.buildActivity(OperateActivity.class).setup().get();
        waitUntil("home screen", new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.main_tool_viewer) != null;
            }
        });
        // Opens the browser at the storage root; it has to list sd before the row for dir can be
        // found and tapped.
        a.findViewById(R.id.main_tool_viewer).performClick();
        listed(sd);
        row(dir.getName()).performClick();
        listed(dir);
    }

    /** Long-presses the first name into edit mode and taps the others. */
    private void pick(String first, String... others) {
        // The long press switches the list into edit mode with first picked, so the later plain
        // taps add to the selection instead of opening files.
        row(first).performLongClick();
        for (String name : others) {
            row(name).performClick();
        }
    }

    private View sheet(int id) {
        return a.findViewById(R.id.rl_bottom_remind_root).findViewById(id);
    }

    private View more(int id) {
        a.findViewById(R.id.ll_more).performClick();
        return a.findViewById(R.id.rl_more_operate).findViewById(id);
    }

    /** Waits for the progress dialog's finished state, closes it and returns what it listed. */
    private String waitForOperateDialog() throws Exception {
        // The dialog counts as finished once its tv_ok button is visible. Its tv_content text is
        // read after the tap on tv_ok, which still works because d keeps its views after it
        // closes.
        waitUntil("operation finished", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.findViewById(R.id.tv_ok) != null && d.findViewById(R.id.tv_ok).getVisibility() == View.VISIBLE;
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_ok).performClick();
        return ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * Fills in whichever dialog is the newest, so call it right after the tap that opens the name
     * dialog.
     */
    private void nameDialog(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_text)).setText(name);
        d.findViewById(R.id.tv_ok).performClick();
    }

    /**
     * A copy that includes a folder copies its contents (Album/c.txt) and keeps the source. A cut
     * removes the source. A folder can be made from the paste bar while a paste is pending. Close
     * ends paste mode.
     */
    @Test
    public void copiesAndMovesIntoAnotherFolderAndMakesAFolderFromThePasteBar() throws Exception {
        browse(docs);
        pick("a.txt", "Album");
        a.findViewById(R.id.ll_copy).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_paste).getVisibility());
        row("Dest").performClick();
        File dest = new File(docs, "Dest");
        listed(dest);
        a.findViewById(R.id.ll_paste).performClick();
        waitForOperateDialog();
        assertEquals("ccccc", read(new File(dest, "Album/c.txt")));
        assertEquals("aaa", read(new File(dest, "a.txt")));
        assertTrue(new File(docs, "a.txt").exists());

        a.findViewById(R.id.rl_back).performClick();
        listed(docs);
        pick("b.txt");
        a.findViewById(R.id.ll_cut).performClick();
        row("Dest").performClick();
        listed(dest);
        a.findViewById(R.id.ll_create).performClick();
        nameDialog("Made");
        a.findViewById(R.id.ll_paste).performClick();
        waitForOperateDialog();
        assertEquals("bbbb", read(new File(dest, "b.txt")));
        assertFalse(new File(docs, "b.txt").exists());
        assertTrue(new File(dest, "Made").isDirectory());

        // Close leaves paste mode without pasting.
        listed(dest);
        pick("a.txt");
        a.findViewById(R.id.ll_copy).performClick();
        a.findViewById(R.id.ll_close).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.findViewById(R.id.fl_bottom_operate).getVisibility());
        assertEquals(set("a.txt", "b.txt", "Album", "Made"), new HashSet<>(Arrays.asList(dest.list())));
    }

    /**
     * b.txt is deleted from the disk after it was picked, so deleting the three picks reports
     * b.txt as the last line marked failed. The recycle toggle is tapped before confirming, and
     * the test then checks that the trash bin DAO holds no rows and the trash folder listing is
     * the same as before.
     */
    @Test
    public void deletesForGoodWhenTheRecycleToggleIsOffAndListsWhatFailed() throws Exception {
        browse(docs);
        pick("a.txt", "b.txt", "Album");
        // A snapshot of the trash folder taken before the delete, so the final assertion shows
        // that nothing new was moved into it.
        String trashed = Arrays.toString(new File(ConstantUtils.TRASH_BIN_DIR).list());
        // b.txt goes away elsewhere after it was picked, so its delete fails.
        new File(docs, "b.txt").delete();
        a.findViewById(R.id.ll_delete).performClick();
        sheet(R.id.ll_recycle).performClick();
        sheet(R.id.tv_delete).performClick();
        String listed = waitForOperateDialog();
        assertTrue(listed, listed.endsWith("\nb.txt " + a.getString(R.string.failed)));
        assertEquals(set("Dest"), new HashSet<>(Arrays.asList(docs.list())));
        assertTrue(((TrashBinDao) DaoFactory.getInstance().createItemDao(0)).selectAll().isEmpty());
        assertEquals(trashed, Arrays.toString(new File(ConstantUtils.TRASH_BIN_DIR).list()));
    }

    /**
     * Renaming a single pick onto a taken name shows already_exist and leaves the file as it was.
     * A free name renames it. Several picks get numbered names, or a prefix when the iv_two mode
     * is chosen. An out-of-range start number leaves every name unchanged.
     */
    @Test
    public void renamesOneOrSeveralAndRefusesATakenName() throws Exception {
        browse(docs);
        pick("a.txt");
        a.findViewById(R.id.ll_rename).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_name)).setText("b.txt");
        d.findViewById(R.id.tv_ok).performClick();
        assertEquals(a.getString(R.string.already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("aaa", read(new File(docs, "a.txt")));

        a.findViewById(R.id.ll_rename).performClick();
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_name)).setText("z.txt");
        d.findViewById(R.id.tv_ok).performClick();
        waitUntil("renamed", new Callable<Boolean>() {
            public Boolean call() {
                return new File(docs, "z.txt").exists();
            }
        });
        assertFalse(new File(docs, "a.txt").exists());

        listed(docs);
        pick("b.txt", "z.txt");
        a.findViewById(R.id.ll_rename).performClick();
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_one_file_name)).setText("img");
        ((TextView) d.findViewById(R.id.et_one_digital)).setText("5");
        ((TextView) d.findViewById(R.id.et_suffix)).setText("md");
        d.findViewById(R.id.tv_rename).performClick();
        waitUntil("numbered", new Callable<Boolean>() {
            public Boolean call() {
                // Base img, start 5 and suffix md give img5.md and img6.md. b.txt, listed and
                // picked first, takes number 5, as the next assertion on its content "bbbb" shows.
                return new HashSet<>(Arrays.asList(docs.list())).equals(set("img5.md", "img6.md", "Album", "Dest"));
            }
        });
        assertEquals("bbbb", read(new File(docs, "img5.md")));

        listed(docs);
        pick("img5.md", "img6.md");
        a.findViewById(R.id.ll_rename).performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.iv_two).performClick();
        ((TextView) d.findViewById(R.id.et_two_file_name)).setText("x_");
        d.findViewById(R.id.tv_rename).performClick();
        waitUntil("prefixed", new Callable<Boolean>() {
            public Boolean call() {
                return new HashSet<>(Arrays.asList(docs.list())).equals(set("x_img5.md", "x_img6.md", "Album", "Dest"));
            }
        });

        // A start number too large for an int renames nothing
        listed(docs);
        pick("x_img5.md", "x_img6.md");
        a.findViewById(R.id.ll_rename).performClick();
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_one_file_name)).setText("img");
        ((TextView) d.findViewById(R.id.et_one_digital)).setText("99999999999");
        d.findViewById(R.id.tv_rename).performClick();
        // This is checked straight after the tap without waiting, so it shows that the names are
        // unchanged at that moment.
        assertEquals(set("x_img5.md", "x_img6.md", "Album", "Dest"), new HashSet<>(Arrays.asList(docs.list())));
    }

    /**
     * The create entry on the more sheet opens a chooser dialog with file and folder options, and
     * each option opens a name dialog. A row is picked first because the more sheet is reached
     * through edit mode. A name already in the folder only raises a toast and keeps the old
     * content.
     */
    @Test
    public void createsAFileAndAFolderFromTheMoreSheetButNotOverAnExistingName() throws Exception {
        browse(docs);
        pick("a.txt");
        more(R.id.ll_create).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_create_file).performClick();
        nameDialog("new.txt");
        waitUntil("file made", new Callable<Boolean>() {
            public Boolean call() {
                return new File(docs, "new.txt").isFile();
            }
        });

        listed(docs);
        pick("a.txt");
        more(R.id.ll_create).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_create_fold).performClick();
        nameDialog("Folder");
        waitUntil("folder made", new Callable<Boolean>() {
            public Boolean call() {
                return new File(docs, "Folder").isDirectory();
            }
        });

        listed(docs);
        pick("a.txt");
        more(R.id.ll_create).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_create_file).performClick();
        nameDialog("b.txt");
        assertEquals(a.getString(R.string.file_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("bbbb", read(new File(docs, "b.txt")));
    }

    /**
     * For one file, the info sheet shows the size worked out in the background, the full path, the
     * MIME type from the .gz ending, and read, write and hidden flags, and it can copy the path to
     * the clipboard. For several picks, the sheet shows their summed size and the folder that
     * holds them as the path.
     */
    @Test
    public void showsInfoOfOneOrSeveralAndCopiesThePath() throws Exception {
        write(new File(docs, "a.tar.gz"), "12345678");
        browse(docs);
        pick("a.tar.gz");
        more(R.id.ll_info).performClick();
        waitUntil("size", new Callable<Boolean>() {
            public Boolean call() {
                return "8 B".equals(((TextView) sheet(R.id.tv_size)).getText().toString());
            }
        });
        File archive = new File(docs, "a.tar.gz");
        assertEquals("a.tar.gz", ((TextView) sheet(R.id.tv_file_name)).getText().toString());
        assertEquals(archive.getPath(), ((TextView) sheet(R.id.tv_path)).getText().toString());
        assertEquals("application/gzip", ((TextView) sheet(R.id.tv_file_type)).getText().toString());
        assertEquals(a.getString(R.string.yes), ((TextView) sheet(R.id.tv_read)).getText().toString());
        assertEquals(a.getString(R.string.yes), ((TextView) sheet(R.id.tv_write)).getText().toString());
        assertEquals(a.getString(R.string.no), ((TextView) sheet(R.id.tv_hidden)).getText().toString());
        sheet(R.id.tv_copy_path).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(archive.getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sheet(R.id.tv_delete).performClick();

        a.findViewById(R.id.rl_back).performClick();
        pick("a.txt", "Album");
        more(R.id.ll_info).performClick();
        waitUntil("total size", new Callable<Boolean>() {
            public Boolean call() {
                // a.txt (3 bytes) plus Album's c.txt (5 bytes) gives the expected 8 B.
                return "8 B".equals(((TextView) sheet(R.id.tv_size)).getText().toString());
            }
        });
        assertEquals(docs.getPath(), ((TextView) sheet(R.id.tv_path)).getText().toString());
    }

    /**
     * A viewer activity is registered with an ACTION_VIEW filter for text/plain, so exactly one
     * app can open a.txt. Open-with needs exactly one pick. Share sends several files as content
     * URIs but refuses as soon as a folder is among the picks.
     */
    @Test
    public void opensOneFileWithTheAppsThatTakeItAndSharesFilesButNotFolders() throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        browse(docs);

        pick("a.txt", "b.txt");
        more(R.id.ll_open_with).performClick();
        assertEquals(a.getString(R.string.select_files_open_with), ShadowToast.getTextOfLatestToast());
        more(R.id.ll_share).performClick();
        // The share goes out wrapped in a chooser intent, so the real SEND_MULTIPLE intent is read
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("content", streams.get(0).getScheme());
        // The first stream reads as "aaa", so it is a.txt, and it can be opened through the app's
        // content resolver.
        assertEquals("aaa", new Scanner(a.getContentResolver().openInputStream(streams.get(0))).next());

        // In edit mode this tap removes b.txt from the selection, leaving a.txt as the only pick.
        row("b.txt").performClick();
        more(R.id.ll_open_with).performClick();
        RecyclerView apps = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        assertEquals(1, apps.getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();

        // Adds the Album folder to the picks, which makes the share below refuse.
        row("Album").performClick();
        more(R.id.ll_share).performClick();
        assertEquals(a.getString(R.string.share_directory), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes intents off a queue, and the chooser was already taken
        // above, so null means the refused share started nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Copying on the second volume first asks for write access through the storage access
     * framework. A tree URI for the primary volume is rejected with saf_fail and is not stored. A
     * tree for another volume is accepted, its scheme-specific part is saved under
     * tree_uri_permission, and from then on copy goes straight to the paste bar.
     */
    @Test
    public void asksForTheSdCardTreeAndKeepsOnlyAVolumeRootThatIsNotTheInternalStorage() throws Exception {
        // A second volume mounted at card: the app's external files dir lies on it, so the volume
        // is listed besides the primary one, and the browser reaches it under the primary root.
        File card = new File(sd, "card");
        ShadowEnvironment.setExternalStoragePublicDirectory(card.toPath());
        write(new File(card, "s.txt"), "s");
        browse(card);
        pick("s.txt");
        a.findViewById(R.id.ll_copy).performClick();
        shadowOf(getMainLooper()).idle();
        // The SAF tip is shown as a dialog fragment, found by its tag once the looper has run the
        // fragment transaction.
        DialogFragment tip = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("tag_saf_permission_dialog");
        tip.getDialog().findViewById(R.id.tv_start).performClick();
        Intent pickTree = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pickTree.getAction());

        Uri primary = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        shadowOf(a).receiveResult(pickTree, Activity.RESULT_OK, new Intent().setData(primary));
        assertEquals(a.getString(R.string.saf_fail), ShadowToast.getTextOfLatestToast());
        assertNull(SharedPreferenceUtil.getLocalStatShared(a).getString("tree_uri_permission", null));

        Uri card1 = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        shadowOf(a).receiveResult(pickTree, Activity.RESULT_OK, new Intent().setData(card1));
        assertEquals(a.getString(R.string.saf_success), ShadowToast.getTextOfLatestToast());
        assertEquals(card1.getSchemeSpecificPart(), SharedPreferenceUtil.getLocalStatShared(a).getString("tree_uri_permission", null));
        a.findViewById(R.id.ll_copy).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_paste).getVisibility());
    }
}
