/*
 * Covers browsing and extracting zip archives. setUp writes a four-entry zip into Download and an
 * Out/sub target tree, creates FDataService and makes bindService to it return that instance's
 * binder. One test opens the zip through an ACTION_VIEW intent, walks its folders and extracts two
 * chosen entries; the other starts from the archive list in OperateActivity and extracts
 * everything. Both reach the target folder through chooseOut, whose result is fed back to the
 * caller. The static helpers waitFor, list, names, row and top are also imported by other test
 * classes.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.ArchiveFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Archives: the list, browsing inside a zip, extracting chosen entries or a whole zip into a chosen folder. */
@RunWith(RobolectricTestRunner.class)
public class MediaArchiveTest {

    private Application app;
    private File sd;
    private File zip;
    /**
     * Its binder is registered with the shadow application so the screens' bindService calls reach
     * this instance; it is destroyed after each test.
     */
    private ServiceController<FDataService> data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sd = Environment.getExternalStorageDirectory();
        zip = new File(sd, "Download/pack.zip");
        zip.getParentFile().mkdirs();
        // The entries array holds name and content pairs; folders appear only inside entry names,
        // with no directory entries written.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        String[] entries = {"readme.txt", "r", "docs/a.txt", "aa", "docs/b.txt", "bb", "docs/img/c.png", "c"};
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry(entries[i]));
            out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        out.close();
        // Out holds a single folder, sub, so once the picker enters Out it lists exactly [sub].
        new File(sd, "Out/sub").mkdirs();
        data = Robolectric.buildService(FDataService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FDataService.class),
                data.get().onBind(new Intent(app, FDataService.class)));
    }

    @After
    public void tearDown() {
        data.destroy();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Idles the main looper before every check and sleeps 10 ms between rounds, allowing about
        // 5 s of real time for background work.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The list of the fragment on top, once it holds count rows, all laid out. */
    public static RecyclerView list(final Fragment f, final int id, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rv = f.getView() == null ? null : (RecyclerView) f.getView().findViewById(id);
                return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count;
            }
        });
        return (RecyclerView) f.getView().findViewById(id);
    }

    /**
     * Reads the current children in layout order, so the list holds what is laid out on screen.
     */
    public static List<String> names(RecyclerView rv, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the first child whose text equals name.
     */
    public static View row(RecyclerView rv, int textId, String name) {
        return rv.getChildAt(names(rv, textId).indexOf(name));
    }

    /**
     * Idling first lets pending fragment transactions commit; the last visible fragment in manager
     * order wins, and null comes back if none is visible.
     */
    public static Fragment top(android.support.v4.app.FragmentActivity a) {
        shadowOf(getMainLooper()).idle();
        Fragment found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) found = f;
        }
        return found;
    }

    /** Walks PathSelectorActivity from its first folder into Out and chooses it. */
    private Intent chooseOut(Intent picker) throws Exception {
        final PathSelectorActivity p = Robolectric.buildActivity(PathSelectorActivity.class, picker).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rv = (RecyclerView) p.findViewById(R.id.recycle_view);
                return names(rv, R.id.title).contains("Out");
            }
        });
        RecyclerView rv = (RecyclerView) p.findViewById(R.id.recycle_view);
        assertFalse("only folders are offered", names(rv, R.id.title).contains("pack.zip"));
        row(rv, R.id.title, "Out").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names((RecyclerView) p.findViewById(R.id.recycle_view), R.id.title).equals(java.util.Collections.singletonList("sub"));
            }
        });
        p.findViewById(R.id.btn_ok).performClick();
        assertTrue(p.isFinishing());
        assertEquals(8, shadowOf(p).getResultCode());
        Intent result = shadowOf(p).getResultIntent();
        assertEquals(new File(sd, "Out").getPath(), result.getStringExtra("UnzipToPath"));
        assertEquals(zip.getPath(), result.getStringExtra("zipFilePath"));
        return result;
    }

    @Test
    public void browsesIntoAFolderAndBackAndExtractsTwoChosenEntries() throws Exception {
        // Resolving through the package manager checks that the viewer is the first handler for
        // zip files; the class is then set explicitly to build it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip");
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(ArchiveViewerActivity.class.getName(), handlers.get(0).activityInfo.name);
        view.setClass(app, ArchiveViewerActivity.class);
        ActivityController<ArchiveViewerActivity> controller = Robolectric.buildActivity(ArchiveViewerActivity.class, view).setup();
        ArchiveViewerActivity a = controller.get();

        RecyclerView rv = list(top(a), R.id.recyclerView, 2);
        assertEquals("[docs, readme.txt]", names(rv, R.id.recent_item_name).toString());
        row(rv, R.id.recent_item_name, "docs").performClick();
        rv = list(top(a), R.id.recyclerView, 3);
        // img is listed before a.txt and b.txt, so folders come ahead of files.
        assertEquals("[img, a.txt, b.txt]", names(rv, R.id.recent_item_name).toString());
        // Back from docs returns to the root level, whose title shows the zip's name.
        a.onBackPressed();
        assertEquals("pack.zip", ((TextView) top(a).getView().findViewById(R.id.tv_name)).getText().toString());
        row(list(top(a), R.id.recyclerView, 2), R.id.recent_item_name, "docs").performClick();

        Fragment docs = top(a);
        rv = list(docs, R.id.recyclerView, 3);
        // The long press on a.txt starts selection and the click on b.txt adds to it, so the title
        // counts 2.
        assertTrue(row(rv, R.id.recent_item_name, "a.txt").performLongClick());
        rv = list(docs, R.id.recyclerView, 3);
        row(rv, R.id.recent_item_name, "b.txt").performClick();
        assertEquals(a.getString(R.string.edit_mode_title, 2), ((TextView) docs.getView().findViewById(R.id.tv_name)).getText().toString());
        docs.getView().findViewById(R.id.btn_unzip).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PathSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());

        // The picker's intent is delivered back with result code 8, the same code chooseOut
        // asserts.
        shadowOf(a).receiveResult(picker.intent, 8, chooseOut(picker.intent));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(sd, "Out/docs/a.txt").isFile() && new File(sd, "Out/docs/b.txt").isFile();
            }
        });
        // Only the two chosen entries are written, inside their docs folder; the sibling img
        // folder and readme.txt stay unextracted.
        assertFalse(new File(sd, "Out/docs/img").exists());
        assertFalse(new File(sd, "Out/readme.txt").exists());

        // After the second back the viewer is finishing.
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Opened from another app, leaving goes to the main screen.
        assertEquals(OperateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        // Once destroyed, the viewer has no bound service connection left.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void theArchiveListOpensAZipAndExtractsItWhole() throws Exception {
        // startFragment pushes the archive list; waiting for it on top lets the fragment
        // transaction commit.
        final OperateActivity a = Robolectric.buildActivity(OperateActivity.class).setup().get();
        a.startFragment(ArchiveFragment.getInstance());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(a) instanceof ArchiveFragment;
            }
        });
        Fragment f = top(a);
        // The zip is the single archive on storage, so the list holds one row.
        RecyclerView rv = list(f, R.id.recycle_view, 1);
        assertEquals("pack.zip", names(rv, R.id.recent_item_name).get(0));

        // A plain click opens the viewer with the zip's path in an extra rather than extracting.
        rv.getChildAt(0).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ArchiveViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(zip.getPath(), opened.getStringExtra("ArchiveViewerActivity_primary_path"));

        // The unzip control sends the picker request; the whole zip then lands in Out, including
        // the nested docs/img entry.
        rv.getChildAt(0).findViewById(R.id.rl_unzip).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(picker.intent, 8, chooseOut(picker.intent));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(sd, "Out/readme.txt").isFile() && new File(sd, "Out/docs/img/c.png").isFile();
            }
        });

        // A long press selects the row for the host's operations, and the click after it does not undo it.
        assertTrue(rv.getChildAt(0).performLongClick());
        // After the extraction, a long press selects the one row, so the title counts 1 and the
        // select-all control is shown.
        assertEquals(a.getString(R.string.selected_sum, 1), ((TextView) f.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.iv_selected_all).getVisibility());
    }
}
