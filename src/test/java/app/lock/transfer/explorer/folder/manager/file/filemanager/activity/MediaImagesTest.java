/*
 * Covers image albums, copying, moving and deleting images from an album grid, and the full-screen
 * viewer. setUp writes four real 40x30 PNGs, three in DCIM/Camera and one in Pictures/Other, and
 * binds FDataService the way the archive tests do, reusing their static helpers. openAlbum opens
 * the albums grid in OperateActivity and taps into one album; image and pickOther then drive the
 * album grid and the target-album dialog. Deleted images are checked in the trash table read
 * through TrashBinDao.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.ImagesFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.TrashBinFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.DaoFactory;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.TrashBinDao;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.ImagesDetailsDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.ImagesEditDialog;

import static android.os.Looper.getMainLooper;
import static app.lock.transfer.explorer.folder.manager.file.filemanager.activity.MediaArchiveTest.list;
import static app.lock.transfer.explorer.folder.manager.file.filemanager.activity.MediaArchiveTest.names;
import static app.lock.transfer.explorer.folder.manager.file.filemanager.activity.MediaArchiveTest.row;
import static app.lock.transfer.explorer.folder.manager.file.filemanager.activity.MediaArchiveTest.top;
import static app.lock.transfer.explorer.folder.manager.file.filemanager.activity.MediaArchiveTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Images: albums, copying, moving and deleting their images, and the viewer. */
@RunWith(RobolectricTestRunner.class)
public class MediaImagesTest {

    private Application app;
    private File camera;
    private File other;
    /**
     * Its binder is registered for bindService in setUp and destroyed after each test.
     */
    private ServiceController<FDataService> data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File sd = Environment.getExternalStorageDirectory();
        camera = new File(sd, "DCIM/Camera");
        other = new File(sd, "Pictures/Other");
        for (String name : new String[]{"DCIM/Camera/a.png", "DCIM/Camera/b.png", "DCIM/Camera/c.png", "Pictures/Other/x.png"}) {
            png(new File(sd, name));
        }
        data = Robolectric.buildService(FDataService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FDataService.class),
                data.get().onBind(new Intent(app, FDataService.class)));
    }

    @After
    public void tearDown() {
        data.destroy();
    }

    /**
     * Writes a decodable 40x30 PNG, the size the viewer's details dialog is expected to report.
     */
    private static void png(File f) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The images screen of an album, opened from the albums grid. */
    private Fragment openAlbum(final OperateActivity a, String album, int albums) throws Exception {
        a.startFragment(ImagesFragment.getInstance());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(a) instanceof ImagesFragment;
            }
        });
        final Fragment grid = top(a);
        RecyclerView rv = list(grid, R.id.recyclerView, albums);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertTrue(names(rv, R.id.item_images_album_name).containsAll(Arrays.asList("Camera", "Other")));
        row(rv, R.id.item_images_album_name, album).findViewById(R.id.item_images_img).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(a) != grid && top(a) instanceof ImagesFragment;
            }
        });
        return top(a);
    }

    /** An image of the open album, once the grid shows what the album holds. */
    private View image(Fragment f, int index) throws Exception {
        // The expected row count is read from the Camera folder on disk at each call, so after a
        // move the grid must shrink to match before a view is returned.
        return list(f, R.id.recyclerView, camera.list().length).getChildAt(index).findViewById(R.id.item_images_albums_img);
    }

    /** Picks the Other album in the open ImagesEditDialog, after checking its title. */
    private void pickOther(int title) throws Exception {
        // The latest dialog must be an ImagesEditDialog with the given title; its album list fills
        // later, so the Other row is waited for before the click.
        final Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ImagesEditDialog);
        assertEquals(app.getString(title), ((TextView) d.findViewById(R.id.dialog_tv_title)).getText().toString());
        final RecyclerView rv = (RecyclerView) d.findViewById(R.id.image_edit_recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(rv, R.id.item_images_album_name).contains("Other");
            }
        });
        row(rv, R.id.item_images_album_name, "Other").performClick();
    }

    @Test
    public void copiesMovesAndDeletesImagesOfAnAlbum() throws Exception {
        OperateActivity a = Robolectric.buildActivity(OperateActivity.class).setup().get();
        final Fragment f = openAlbum(a, "Camera", 2);
        RecyclerView rv = list(f, R.id.recyclerView, 3);
        // Inside an album the grid uses 4 columns, against 2 for the albums grid.
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Names are captured before any change, so the trashed file can later be matched to one of
        // them.
        final List<String> files = Arrays.asList(camera.list());

        // The long press starts selection and the click adds the second image, so the title counts
        // 2.
        assertTrue(image(f, 0).performLongClick());
        image(f, 1).performClick();
        assertEquals(a.getString(R.string.already_choice, 2), ((TextView) f.getView().findViewById(R.id.tv_name)).getText().toString());
        f.getView().findViewById(R.id.images_ll_copy).performClick();
        pickOther(R.string.menu_copy);
        // Copy raises Other from 1 to 3 and leaves Camera at 3.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.list().length == 3;
            }
        });
        assertEquals(3, camera.list().length);

        // Camera still holds three images, so index 2 exists; moving it takes Other to 4 and
        // Camera to 2.
        assertTrue(image(f, 2).performLongClick());
        f.getView().findViewById(R.id.images_ll_cut).performClick();
        pickOther(R.string.menu_move);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.list().length == 4 && camera.list().length == 2;
            }
        });

        // Delete asks for confirmation; once confirmed Camera drops to 1, and the trash table
        // holds one row whose original path lies in Camera.
        assertTrue(image(f, 0).performLongClick());
        f.getView().findViewById(R.id.images_ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.list().length == 1;
            }
        });
        TrashBinDao dao = (TrashBinDao) DaoFactory.getInstance().createItemDao(0);
        List<TrashBinFragment.DocWrap> trash = dao.selectAll();
        assertEquals(1, trash.size());
        assertTrue(trash.get(0).getOriginalPath().startsWith(camera.getPath()));
        assertTrue(files.contains(new File(trash.get(0).getOriginalPath()).getName()));
    }

    @Test
    public void imagesOnACardWithNoGrantShowTheCardPromptFirst() throws Exception {
        // Robolectric's app files live on a volume of their own, which the app sees as a card.
        String files = app.getExternalFilesDirs(null)[0].getPath();
        // Cuts the app's external files path at /Android/data/ to get that volume's root, and
        // places a Trip album there.
        File card = new File(files.substring(0, files.indexOf("/Android/data/")));
        png(new File(card, "Trip/t.png"));
        OperateActivity a = Robolectric.buildActivity(OperateActivity.class).setup().get();
        // Three albums now: Camera, Other and Trip.
        Fragment f = openAlbum(a, "Trip", 3);
        assertTrue(list(f, R.id.recyclerView, 1).getChildAt(0).findViewById(R.id.item_images_albums_img).performLongClick());
        f.getView().findViewById(R.id.images_ll_copy).performClick();
        // With no access granted for that volume, copy shows the permission dialog fragment by its
        // tag, not the album picker.
        shadowOf(getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("tag_saf_permission_dialog") != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ImagesEditDialog);
    }

    @Test
    public void theViewerPagesShowsDetailsSharesAndDeletesToTheTrash() throws Exception {
        OperateActivity a = Robolectric.buildActivity(OperateActivity.class).setup().get();
        Fragment f = openAlbum(a, "Camera", 2);
        image(f, 0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // The viewer is built from the intent the album grid started.
        final ImagesDetailsActivity v = Robolectric.buildActivity(ImagesDetailsActivity.class, open).setup().get();
        final TextView number = (TextView) v.findViewById(R.id.file_number_text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "(1/3)".equals(number.getText().toString());
            }
        });
        assertEquals("Camera", ((TextView) v.findViewById(R.id.folder_name_text)).getText().toString());
        ((android.support.v4.view.ViewPager) v.findViewById(R.id.details_view_paper)).setCurrentItem(1);
        assertEquals("(2/3)", number.getText().toString());
        String second = ((TextView) v.findViewById(R.id.img_name_text)).getText().toString();

        // The bars hide after 3 s and come back on a tap on the photo.
        final View bar = v.findViewById(R.id.details_top_layout);
        // Each round sleeps 20 ms here plus 10 ms in waitFor, so up to about 15 s of real time
        // pass before the timeout.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Thread.sleep(20);
                return bar.getVisibility() == View.GONE;
            }
        });
        View photo = ((android.support.v4.view.ViewPager) v.findViewById(R.id.details_view_paper)).getChildAt(1).findViewById(R.id.iv_photo);
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        // A down and an up 50 ms apart at the photo's centre form one tap; the looper then moves
        // past the double-tap timeout, so the tap is handled as a single tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        assertEquals(View.VISIBLE, bar.getVisibility());

        v.findViewById(R.id.details_btn).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof ImagesDetailsDialog);
        // The details show the full path of the current image and the 40x30 size written by png.
        assertEquals(new File(camera, second).getPath(), ((TextView) details.findViewById(R.id.dialog_img_path)).getText().toString());
        assertEquals("40x30", ((TextView) details.findViewById(R.id.resolution_text)).getText().toString());
        details.dismiss();

        v.findViewById(R.id.send_btn).performClick();
        Intent send = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing sends a content URI; the size of the file it opens must match the image on disk.
        assertEquals("content", image.getScheme());
        assertEquals(new File(camera, second).length(), v.getContentResolver().openFileDescriptor(image, "r").getStatSize());

        // A confirmed delete removes the file at once and leaves the pager on the second of two
        // images; the trash row keeps the original path, and the trashed copy's parent folder
        // exists.
        v.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertFalse(new File(camera, second).exists());
        assertEquals("(2/2)", number.getText().toString());
        List<TrashBinFragment.DocWrap> trash = ((TrashBinDao) DaoFactory.getInstance().createItemDao(0)).selectAll();
        assertEquals(new File(camera, second).getPath(), trash.get(0).getOriginalPath());
        assertTrue(trash.get(0).getFile().getParentFile().isDirectory());
    }

    @Test
    public void opensAnImageFromAnotherAppAndBackGoesHome() {
        File image = new File(other, "x.png");
        // Resolving a file URI of type image/png must pick the viewer first, before its class is
        // set explicitly to build it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(image), "image/png");
        assertEquals(ImagesDetailsActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
        view.setClass(app, ImagesDetailsActivity.class);
        ImagesDetailsActivity v = Robolectric.buildActivity(ImagesDetailsActivity.class, view).setup().get();
        assertEquals("x.png", ((TextView) v.findViewById(R.id.img_name_text)).getText().toString());
        // A single image opened this way counts (1/1).
        assertEquals("(1/1)", ((TextView) v.findViewById(R.id.file_number_text)).getText().toString());
        // Back from a viewer opened this way finishes it and starts OperateActivity.
        v.onBackPressed();
        assertTrue(v.isFinishing());
        assertEquals(OperateActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
    }
}
