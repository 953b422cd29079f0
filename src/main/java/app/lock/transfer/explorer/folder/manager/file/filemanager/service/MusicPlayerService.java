/*
 * Plays audio files through a single MediaPlayer and keeps a notification and other app components
 * in step with playback. Clients bind through MyBinder to get the service, hand it a playlist with
 * setDocumentWraps, then drive it with playMusic, nextMusic, lastMusic and playOrPause. The
 * "musicnotificaion.To.*" broadcasts registered in onCreate reach the same controls through
 * MusicBroadCast. Audio-focus changes pause or resume the player through afChangeListener. Each
 * state change goes out as the global intent1 broadcast or a local status broadcast, plus a
 * notification refresh. onCreate must run before any playback call, because it sets mAm, which
 * requestFocus uses.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.MusicFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.broadcast.MusicNotification;

import java.io.IOException;
import java.util.ArrayList;

public class MusicPlayerService extends Service {

    private String duration;
    /**
     * Filled by music() for the current track; bitmap is only overwritten when the new file has
     * embedded art, so a track without art keeps the previous track's picture.
     */
    public String artist;
    public Bitmap bitmap;
    private String title;
    /**
     * Set by playMusic before the player is prepared, so they name the requested track even when
     * preparing it fails; currentIndex indexes documentWraps for next and previous.
     */
    public DocumentInfo currentInfo;
    public int currentIndex;
    /**
     * Created lazily by the first playMusic call and released and nulled in onDestroy; the null
     * checks elsewhere cover the time before the first track.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager mAm;
    private MusicBroadCast musicBroadCast = null;
    private MusicNotification musicNotifi = null;
    /**
     * Global broadcast with no extras, sent on every notification-driven control and every
     * audio-focus change.
     */
    private Intent intent1 = new Intent("com.example.communication.CHANGE");
    public ArrayList<MusicFragment.DocumentInfoWrap> documentWraps = new ArrayList<>();
    /**
     * Set true by playOrPause and cleared by resume and by pause when it actually pauses; while
     * true, regaining audio focus does not resume playback, so a user pause survives a transient
     * focus loss.
     */
    private boolean isPersonAction = false;
    //绑定生成的对象
    public final IBinder binder = new MyBinder();

    //返回绑定对象
    public class MyBinder extends Binder{
        /**
         * Returns the enclosing service instance; the code also calls new MyBinder().getService()
         * just to obtain this.
         */
        public MusicPlayerService getService(){
            return MusicPlayerService.this;
        }
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list change
     * the playlist.
     */
    public void setDocumentWraps(ArrayList wraps) {
        documentWraps = wraps;
    }

    @Override
    public void onCreate() {
        // The notification helper is shared through getMusicNotification and needs a context and
        // NotificationManager before onUpdateMusicNotifi can post anything.
        musicNotifi = MusicNotification.getMusicNotification(getApplicationContext());
        musicNotifi.setContext(getBaseContext());
        musicNotifi.setManager(
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        musicBroadCast = new MusicBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("musicnotificaion.To.PLAY");
        intentFilter.addAction("musicnotificaion.To.NEXT");
        intentFilter.addAction("musicnotificaion.To.Pre");
        intentFilter.addAction("musicnotificaion.To.LAST");
        intentFilter.addAction("musicnotificaion.To.PAUSE");
        intentFilter.addAction("musicnotificaion.To.PLAY.PAUSE");
        intentFilter.addAction("musicnotificaion.To.SeekTo");

        // Registered for global broadcasts here and unregistered in onDestroy; the two calls must
        // stay paired.
        registerReceiver(musicBroadCast,intentFilter);


        mAm = (AudioManager) getSystemService(AUDIO_SERVICE);
        super.onCreate();
    }

    /**
     * Returns with nothing changed if audio focus is not granted; otherwise it records the track,
     * swaps the player's source, starts it and publishes the new state.
     */
    public void playMusic(DocumentInfo info, int index) {
        boolean audioFocus = requestFocus();

        if (!audioFocus) {
            return;
        }
        try {
            currentInfo = info;
            currentIndex = index;
            if (null == mediaPlayer) {
                mediaPlayer = new MediaPlayer();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            // reset returns the player to its idle state, which setDataSource requires; calling
            // setDataSource on a prepared or stopped player throws IllegalStateException.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(info.path);
            // Synchronous prepare blocks the calling thread until the file is ready to play.
            mediaPlayer.prepare();
            // Looping repeats the same track, so the player never advances by itself; moving on
            // happens only through nextMusic or lastMusic.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            // Metadata is read after playback starts, so artist and bitmap change only once the
            // new track is already audible.
            music();
            musicNotifi.onUpdateMusicNotifi(currentInfo, new MyBinder().getService(),mediaPlayer.isPlaying());
            sendMusicStatusBroadCast("musicnotificaion.To.PLAY");
        } catch (IOException e) {
            e.printStackTrace();
            musicNotifi.onUpdateMusicNotifi(currentInfo, new MyBinder().getService(), false);
            sendMusicStatusBroadCast("musicnotificaion.To.PAUSE");
        }
    }

    /**
     * Milliseconds from the player, or 0 before any track has been loaded.
     */
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }


    public void nextMusic() {
        if (documentWraps.size() <= 0) {
            return;
        }

        // Wraps forward: with 3 tracks and currentIndex 2, (2 + 1) % 3 gives 0, the first track.
        currentIndex = (currentIndex + 1) % documentWraps.size();
        currentInfo = documentWraps.get(currentIndex).documentInfo;
        playMusic(currentInfo, currentIndex);
    }

    public void lastMusic() {
        if (documentWraps.size() <= 0) {
            return;
        }

        // Wraps backward: with 3 tracks and currentIndex 0, the index becomes 3 and then 2, the
        // last track.
        if (currentIndex == 0) {
            currentIndex = documentWraps.size();
        }
        currentIndex = currentIndex - 1;
        currentInfo = documentWraps.get(currentIndex).documentInfo;
        playMusic(currentInfo, currentIndex);
    }

    /**
     * Toggles the player and marks the change as user-made, so a later focus gain will not
     * override it.
     */
    public void playOrPause(){
        isPersonAction = true;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                sendMusicStatusBroadCast("musicnotificaion.To.PAUSE");
            } else {
                requestFocus();
                mediaPlayer.start();
                sendMusicStatusBroadCast("musicnotificaion.To.PLAY");

            }
            musicNotifi.onUpdateMusicNotifi(currentInfo, new MyBinder().getService(),mediaPlayer.isPlaying());
        }
    }

    /**
     * A transient loss pauses; a regain re-requests focus and resumes only if the user did not
     * pause; a permanent loss gives up focus and pauses. Every change then notifies listeners and
     * refreshes the notification.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) { // 失去焦点
                pause();
            } else if (focusChange == AudioManager
                    .AUDIOFOCUS_GAIN) { // 获得焦点
                requestFocus();
                if (!isPersonAction) {
                    resume();
                }
            } else if (focusChange == AudioManager
                    .AUDIOFOCUS_LOSS) { // 彻底失去焦点
                // Abandoning focus on permanent loss stops further callbacks until requestFocus
                // registers the listener again.
                mAm.abandonAudioFocus(afChangeListener);
                pause();
            }

            sendBroadcast(intent1);
            musicNotifi.onUpdateMusicNotifi(currentInfo,new MyBinder().getService(),mediaPlayer.isPlaying());
        }
    };

    /**
     * Only AUDIOFOCUS_REQUEST_GRANTED counts as success; any other result returns false.
     */
    private boolean requestFocus() {
        // 请求得到音频焦点
        int result = mAm.requestAudioFocus(afChangeListener, AudioManager
                        .STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the player and clears the user-pause flag, so a later focus regain can resume again.
     */
    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPersonAction = false;
            sendMusicStatusBroadCast("musicnotificaion.To.PLAY");
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPersonAction = false;
        }
        // The PAUSE status is broadcast even when nothing was playing or no player exists yet.
        sendMusicStatusBroadCast("musicnotificaion.To.PAUSE");
    }


    public boolean musicIsPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from releasing focus is ignored so that the receiver and player are
            // still cleaned up.
            mAm.abandonAudioFocus(afChangeListener);
        } catch (Exception e) {
        }
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(musicBroadCast);
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Releasing frees the native player; nulling it makes the null checks in other methods
            // treat the service as having no track.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (null != musicNotifi) {
            musicNotifi.onCancelMusicNotifi();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Each case except "Pre" re-sends a start request carrying an "action" extra, so the service
     * stays started beyond binding. It then broadcasts intent1, performs the control and refreshes
     * the notification. The PLAY.PAUSE case tags its start request as PLAY.
     */
    public class MusicBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "musicnotificaion.To.NEXT":
                    Intent intentService2 = new Intent(getApplicationContext(),
                            MusicPlayerService.class);
                    intentService2.putExtra("action", "musicnotificaion.To.NEXT");
                    startService(intentService2);
                    sendBroadcast(intent1);
                    if (mediaPlayer != null) {
                        nextMusic();
                        musicNotifi.onUpdateMusicNotifi(currentInfo,new MyBinder().getService(),mediaPlayer.isPlaying());
                    }
                    break;

                // Cancels the notification, pauses and asks the service to stop; a service that
                // still has bound clients is not destroyed until they unbind.
                case "musicnotificaion.To.Pre":
                    try {
                        sendBroadcast(intent1);
                        musicNotifi.onCancelMusicNotifi();
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                        stopSelf();
                    } catch (Exception e) {
                        break;
                    }

                    break;

                case "musicnotificaion.To.LAST":
                    Intent intentService1 = new Intent(getApplicationContext(),
                            MusicPlayerService.class);
                    intentService1.putExtra("action", "musicnotificaion.To.LAST");
                    startService(intentService1);
                    sendBroadcast(intent1);
                    if (mediaPlayer != null) {
                        lastMusic();
                        musicNotifi.onUpdateMusicNotifi(currentInfo,new MyBinder().getService(),mediaPlayer.isPlaying());
                    }
                    break;

                case "musicnotificaion.To.PLAY.PAUSE":
                    Intent intentService4 = new Intent(getApplicationContext(),
                            MusicPlayerService.class);
                    intentService4.putExtra("action", "musicnotificaion.To.PLAY");
                    startService(intentService4);
                    sendBroadcast(intent1);
                    playOrPause();
                    if (mediaPlayer != null) {
                        musicNotifi.onUpdateMusicNotifi(currentInfo,new MyBinder().getService(),mediaPlayer.isPlaying());
                    }
                    break;

                case "musicnotificaion.To.PLAY":
                    Intent intentService3 = new Intent(getApplicationContext(),
                            MusicPlayerService.class);
                    intentService3.putExtra("action", "musicnotificaion.To.PLAY");
                    startService(intentService3);
                    sendBroadcast(intent1);
                    // Starts only a player that is not already playing, so repeated PLAY
                    // broadcasts do not restart or duplicate playback.
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        requestFocus();
                        mediaPlayer.start();
                        sendMusicStatusBroadCast("musicnotificaion.To.PLAY");
                    }
                    if (mediaPlayer != null) {
                        musicNotifi.onUpdateMusicNotifi(currentInfo,new MyBinder().getService(),mediaPlayer.isPlaying());
                    }
                    break;
                case "musicnotificaion.To.PAUSE":


                    Intent intentService5 = new Intent(getApplicationContext(),
                            MusicPlayerService.class);
                    intentService5.putExtra("action", "musicnotificaion.To.PAUSE");
                    startService(intentService5);
                    sendBroadcast(intent1);
                    if (mediaPlayer != null) {
                        pause();
                        musicNotifi.onUpdateMusicNotifi(currentInfo,new MyBinder().getService(),mediaPlayer.isPlaying());
                    }
                    break;
                case "musicnotificaion.To.SeekTo":
                    Intent intentService6 = new Intent(getApplicationContext(),
                            MusicPlayerService.class);
                    intentService6.putExtra("action", "musicnotificaion.To.SeekTo");
                    startService(intentService6);
                    sendBroadcast(intent1);
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            // The target position, in milliseconds, is read from an int extra
                            // keyed by the action name itself and defaults to 0. It is applied
                            // only while playing.
                            int time = intent.getIntExtra("musicnotificaion.To.SeekTo", 0);
                            mediaPlayer.seekTo(time);
                        }
                        musicNotifi.onUpdateMusicNotifi(currentInfo,new MyBinder().getService(),mediaPlayer.isPlaying());
                    }
                    break;
            }
        }
    }

    /**
     * Any of the extracted metadata values may be null when the file lacks that tag.
     */
    private void music() {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(currentInfo.path);
            title = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            duration = m
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            byte[] data = m.getEmbeddedPicture();
            if (data != null && data.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } finally {
            try {
                // Release runs in finally so the native retriever is freed even if reading the
                // file throws.
                m.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app see it. A PLAY status
     * also carries the player's current position in milliseconds under PARAM_MUSIC_POSITION.
     */
    private void sendMusicStatusBroadCast(String action) {
        Intent intent = new Intent(action);
        if (action.equals("musicnotificaion.To.PLAY")) {
            intent.putExtra("PARAM_MUSIC_POSITION", mediaPlayer.getCurrentPosition());
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
