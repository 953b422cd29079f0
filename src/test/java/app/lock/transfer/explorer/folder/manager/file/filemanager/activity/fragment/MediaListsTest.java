/*
 * Checks the music, video and document screens under Robolectric. setUp writes seven small files
 * under external storage: three songs, two videos and two documents. It makes every media source
 * report a 60-second length, gives each song an album name, and creates FDataService and
 * MusicPlayerService with their binders registered for the app's bind intents. Each test opens a
 * fragment inside OperateActivity and uses open and the MediaArchiveTest helpers to wait for it
 * and its rows. tearDown destroys both services after every test.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.OperateActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.MusicPlayerService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OpenFileSelectorDialog;

import static app.lock.transfer.explorer.folder.manager.file.filemanager.activity.MediaArchiveTest.list;
import static app.lock.transfer.explorer.folder.manager.file.filemanager.activity.MediaArchiveTest.names;
import static app.lock.transfer.explorer.folder.manager.file.filemanager.activity.MediaArchiveTest.top;
import static app.lock.transfer.explorer.folder.manager.file.filemanager.activity.MediaArchiveTest.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music, videos and documents: their lists, playing and skipping songs, and picking items for the host. */
@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {

    /**
     * The service controllers are kept so tearDown can destroy what setUp created.
     */
    private Application app;
    private File sd;
    private ServiceController<FDataService> data;
    private ServiceController<MusicPlayerService> player;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sd = Environment.getExternalStorageDirectory();
        // Paths are relative to external storage; each file holds its own path as bytes, so none
        // is empty.
        for (String name : new String[]{"Music/one.mp3", "Music/two.mp3", "Music/three.mp3", "Movies/v1.mp4",
                "Movies/v2.mp4", "Docs/r.pdf", "Docs/t.txt"}) {
            File f = new File(sd, name);
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(name.getBytes());
            out.close();
        }
        // MediaInfo(60000, 0) gives each data source a 60 000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // Metadata is keyed by the absolute path, giving "Album of two.mp3" for two.mp3, which is
        // what the album line must show after skipping to the second song.
        for (String song : new String[]{"one.mp3", "two.mp3", "three.mp3"}) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(new File(sd, "Music/" + song).getPath()),
                    MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album of " + song);
        }
        // The binders are registered for explicit intents, so the activity binds to these
        // instances, and the test reads state straight from player.get().
        data = Robolectric.buildService(FDataService.class).create();
        player = Robolectric.buildService(MusicPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FDataService.class),
                new ComponentName(app, FDataService.class), data.get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicPlayerService.class),
                new ComponentName(app, MusicPlayerService.class), player.get().onBind(null));
    }

    /**
     * Destroys the two services created in setUp.
     */
    @After
    public void tearDown() {
        data.destroy();
        player.destroy();
    }

    /**
     * Polls until top(a) is an instance of type, then returns it cast to that type.
     */
    private <T extends Fragment> T open(final OperateActivity a, final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(top(a));
            }
        });
        return type.cast(top(a));
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void playsATappedSongAndSkipsThroughThePlayerAndTheNotification() throws Exception {
        // The "to" extra set to "MusicFragment" opens the music screen; the notification's content
        // intent must carry the same extra.
        Intent intent = new Intent(app, OperateActivity.class).putExtra("to", "MusicFragment");
        OperateActivity a = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        MusicFragment f = open(a, MusicFragment.class);
        // The last argument to list matches the number of files of that kind written in setUp: 3
        // here, 2 for videos and documents.
        RecyclerView rv = list(f, R.id.recycle_view, 3);
        // Assertions use positions in this displayed list rather than file names, so they do not
        // depend on the list's sort order.
        List<String> songs = names(rv, R.id.tv_music_name);
        final MusicPlayerService service = player.get();

        // The service is checked right after the tap with no idling, so starting playback must
        // take effect during the click itself.
        rv.getChildAt(0).performClick();
        assertTrue(service.musicIsPlaying());
        assertEquals(songs.get(0), service.currentInfo.displayName);
        // The main looper is idled before the player bar and title are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.ll_player).getVisibility());
        assertEquals(songs.get(0), text(f, R.id.tv_music_title));

        // Next moves from index 0 to index 1, and both the service's current song and the screen's
        // title and album follow.
        f.getView().findViewById(R.id.iv_next).performClick();
        assertEquals(1, service.currentIndex);
        assertEquals(songs.get(1), service.currentInfo.displayName);
        assertEquals(songs.get(1), text(f, R.id.tv_music_title));
        assertEquals("Album of " + songs.get(1), text(f, R.id.tv_music_album));
        // The play button toggles: the first tap pauses and the second resumes.
        f.getView().findViewById(R.id.iv_play).performClick();
        assertFalse(service.musicIsPlaying());
        f.getView().findViewById(R.id.iv_play).performClick();
        assertTrue(service.musicIsPlaying());

        // The notification's next button: its broadcast reaches the service and the screen follows.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted, which the test expects to belong to the player
        // service.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's RemoteViews are applied into a throwaway FrameLayout so its next
        // button can be clicked like an ordinary view.
        FrameLayout host = new FrameLayout(a);
        View remote = n.contentView.apply(a, host);
        remote.findViewById(R.id.iv_next).performClick();
        // Waited for rather than asserted at once because the click reaches the service as a
        // broadcast; index 2 is the third song.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.currentIndex == 2;
            }
        });
        assertEquals(songs.get(2), service.currentInfo.displayName);
        assertEquals(songs.get(2), text(f, R.id.tv_music_title));

        // Tapping the notification comes back to the music screen.
        Intent back = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OperateActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("MusicFragment", back.getStringExtra("to"));

        // In edit mode, taps on rows 0 and 2 select them, giving a count of 2, while the current
        // song stays the third one. The list is fetched again before each tap.
        f.getView().findViewById(R.id.tv_edit).performClick();
        list(f, R.id.recycle_view, 3).getChildAt(0).performClick();
        list(f, R.id.recycle_view, 3).getChildAt(2).performClick();
        assertEquals(a.getString(R.string.selected_sum, 2), text(f, R.id.tv_name));
        assertEquals(songs.get(2), service.currentInfo.displayName);
    }

    @Test
    public void videosAreListedOpenedAndPicked() throws Exception {
        OperateActivity a = Robolectric.buildActivity(OperateActivity.class).setup().get();
        // The fragment is started directly instead of through the "to" extra.
        a.startFragment(VideoExplorerFragment.newInstance());
        VideoExplorerFragment f = open(a, VideoExplorerFragment.class);
        RecyclerView rv = list(f, R.id.rv, 2);
        assertTrue(names(rv, R.id.tv_video_name).containsAll(Arrays.asList("v1.mp4", "v2.mp4")));

        // Outside edit mode, a tap opens OpenFileSelectorDialog; it is dismissed before the
        // selection steps.
        rv.getChildAt(0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof OpenFileSelectorDialog);
        d.dismiss();

        f.getView().findViewById(R.id.tv_edit).performClick();
        list(f, R.id.rv, 2).getChildAt(1).performClick();
        assertEquals(a.getString(R.string.str_selected, 1), text(f, R.id.tv_pwd));
        // Select-all raises the count from 1 to 2, covering both videos.
        f.getView().findViewById(R.id.iv_selected_all).performClick();
        assertEquals(a.getString(R.string.str_selected, 2), text(f, R.id.tv_pwd));
        // Back leaves selection mode, and the title line returns to the video label.
        a.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(a.getString(R.string.video), text(f, R.id.tv_pwd));
    }

    @Test
    public void documentsAreListedOpenedAndPickedAfterALongPress() throws Exception {
        OperateActivity a = Robolectric.buildActivity(OperateActivity.class).setup().get();
        a.startFragment(DocumentFragment.getInstance());
        DocumentFragment f = open(a, DocumentFragment.class);
        RecyclerView rv = list(f, R.id.recycle_view, 2);
        assertTrue(names(rv, R.id.tv_archives_name).containsAll(Arrays.asList("r.pdf", "t.txt")));

        rv.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenFileSelectorDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The long press must report itself as handled, and it starts selection with that row, so
        // the count shows 1.
        assertTrue(rv.getChildAt(0).performLongClick());
        assertEquals(a.getString(R.string.selected_sum, 1), text(f, R.id.tv_name));
        // The list is fetched again after selection mode starts, before the next row is tapped.
        rv = list(f, R.id.recycle_view, 2);
        rv.getChildAt(1).performClick();
        assertEquals(a.getString(R.string.selected_sum, 2), text(f, R.id.tv_name));
        // Tapping selected row 0 again deselects it, dropping the count from 2 to 1, while row 1
        // keeps its visible selector.
        rv.getChildAt(0).performClick();
        assertEquals(a.getString(R.string.selected_sum, 1), text(f, R.id.tv_name));
        assertEquals(View.VISIBLE, ((ViewGroup) rv.getChildAt(1)).findViewById(R.id.iv_selector).getVisibility());
    }
}
