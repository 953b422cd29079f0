package app.lock.transfer.explorer.folder.manager.file.filemanager.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.FTPServerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The FTP server screen: start, use from a client on this machine, stop, and the Wi-Fi rules. */
@RunWith(RobolectricTestRunner.class)
public class FtpServerTest {

    /**
     * The address the screen and notification are expected to show, built from the loopback
     * address set in setUp and the server port.
     */
    private static final String ADDRESS = "ftp://127.0.0.1:" + ConnectionUtils.PORT;

    private Application app;
    /**
     * Set only by the tests that open the screen; text reads views through it, so it must be built
     * before text is called.
     */
    private ActivityController<FTPServerActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Loopback is used so the address the server reports is one the test's own sockets can
        // connect to.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Wi-Fi is active by default; the no-Wi-Fi test switches it off with setWifi(false).
        setWifi(true);
    }

    @After
    public void tearDown() {
        // The server is held in a static field, so one left running would still hold the port in
        // the next test; stopping and nulling it resets that shared state.
        if (ConnectionsService.server != null) {
            ConnectionsService.server.stop();
            ConnectionsService.server = null;
        }
    }

    private void setWifi(boolean on) {
        // Both cases are CONNECTED, so the only difference the screen can see is the network type,
        // Wi-Fi or mobile.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    private String text(int id) {
        View view = screen.get().findViewById(id);
        // Hidden views read as the empty string, so asserting "" passes whether the view is hidden
        // or blank.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /**
     * Polls done every 20 ms for up to 15 seconds, idling the main looper between polls so work
     * posted to the main thread runs before the next check; a timeout fails through assertTrue
     * rather than returning.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Notification ftpNotification() {
        // Looks up the notification under id 879; null means none is showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(879);
    }

    @Test
    public void startsServesAndStopsTheServer() throws Exception {
        // The server's listing is expected to contain this file, so it is written to external
        // storage before anything starts.
        File home = Environment.getExternalStorageDirectory();
        home.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(home, "fetch_me.txt"));
        out.write("hello ftp".getBytes("UTF-8"));
        out.close();

        screen = Robolectric.buildActivity(FTPServerActivity.class).setup();
        // Initial state with the server off: not connected, the SSID from setUp, and the action
        // label for off.
        assertEquals(app.getString(R.string.ap_pc_not_connected), text(R.id.ftp_device_to_PC));
        assertEquals("HomeNet", text(R.id.wifi_status));
        assertEquals(app.getString(R.string.action_off), text(R.id.action));

        // Cleared so getNextStartedService returns the intent from this click and not an earlier
        // one.
        shadowOf(app).clearStartedServices();
        screen.get().findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ConnectionsService.class.getName(), start.getComponent().getClassName());
        // Robolectric records started services instead of running them, so the captured intent is
        // fed to a service controller; startCommand launches the server.
        final ServiceController<ConnectionsService> service =
                Robolectric.buildService(ConnectionsService.class, start).create().startCommand(0, 1);
        // The label and the notification update asynchronously, so both are awaited before the
        // connected state is checked.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.action_on).equals(text(R.id.action)) && ftpNotification() != null;
            }
        });
        assertTrue(ConnectionUtils.isServerRunning(app));
        assertEquals(app.getString(R.string.ap_pc_connected), text(R.id.ftp_device_to_PC));
        assertEquals(ADDRESS, text(R.id.address));
        assertEquals(ADDRESS, ftpNotification().extras.getString(Notification.EXTRA_TEXT));
        // A screen opened while the server runs shows it on resume.
        ActivityController<FTPServerActivity> other = Robolectric.buildActivity(FTPServerActivity.class).setup();
        assertEquals(app.getString(R.string.action_on), ((TextView) other.get().findViewById(R.id.action)).getText().toString());
        assertEquals(ADDRESS, ((TextView) other.get().findViewById(R.id.address)).getText().toString());
        other.pause().stop().destroy();

        // A PC on the same network logs in anonymously, lists, fetches and uploads.
        Socket control = new Socket("127.0.0.1", ConnectionUtils.PORT);
        BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
        Writer cmd = new OutputStreamWriter(control.getOutputStream(), "UTF-8");
        // FTP reply codes: 220 greeting, 331 password needed, 230 logged in, 200 binary type
        // accepted.
        assertTrue(reply(in).startsWith("220"));
        assertTrue(send(cmd, in, "USER anonymous").startsWith("331"));
        assertTrue(send(cmd, in, "PASS pc@example.com").startsWith("230"));
        assertTrue(send(cmd, in, "TYPE I").startsWith("200"));
        assertTrue(new String(transfer(cmd, in, "LIST", null), "UTF-8").contains("fetch_me.txt"));
        assertEquals("hello ftp", new String(transfer(cmd, in, "RETR fetch_me.txt", null), "UTF-8"));
        // STOR returns nothing on the data socket; the upload is checked afterwards by reading the
        // file straight from storage.
        transfer(cmd, in, "STOR from_pc.txt", "uploaded".getBytes("UTF-8"));
        send(cmd, in, "QUIT");
        control.close();
        assertEquals("uploaded", new String(java.nio.file.Files.readAllBytes(new File(home, "from_pc.txt").toPath()), "UTF-8"));

        // The notification's Stop names the receiver (a manifest receiver gets no implicit broadcast)
        // and stops the service.
        android.app.PendingIntent stop = ftpNotification().actions[0].actionIntent;
        assertEquals(ConnectionsReceiver.class.getName(), shadowOf(stop).getSavedIntent().getComponent().getClassName());
        // Sending it runs the receiver, and the stop request is recorded as a stopped service;
        // Robolectric does not destroy the service for it, hence service.destroy() below.
        stop.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.action_off).equals(text(R.id.action)) && ftpNotification() == null;
            }
        });
        assertFalse(ConnectionUtils.isServerRunning(app));
        assertEquals(app.getString(R.string.ap_pc_not_connected), text(R.id.ftp_device_to_PC));
        assertEquals("", text(R.id.address));
        // A refused connection shows the port was released; a successful connect fails the test.
        try {
            new Socket("127.0.0.1", ConnectionUtils.PORT).close();
            throw new AssertionError("server still listening");
        } catch (java.net.ConnectException expected) {
        }
    }

    /**
     * Returns one reply line; for a multi-line reply it keeps reading until a line starts with the
     * same three digits and a space, and returns that line, e.g. "230-Welcome", "text", "230 OK"
     * gives "230 OK".
     */
    private static String reply(BufferedReader in) throws Exception {
        String line = in.readLine();
        // multi-line replies end with "NNN " on their last line
        while (line.length() > 3 && line.charAt(3) == '-') {
            String next = in.readLine();
            if (next.startsWith(line.substring(0, 3) + " ")) {
                return next;
            }
        }
        return line;
    }

    private static String send(Writer cmd, BufferedReader in, String line) throws Exception {
        // FTP commands end in CRLF; the flush is needed because the writer buffers, and the server
        // would otherwise wait for the command.
        cmd.write(line + "\r\n");
        cmd.flush();
        return reply(in);
    }

    /** Runs a passive-mode transfer; returns what the server sent. */
    private static byte[] transfer(Writer cmd, BufferedReader in, String line, byte[] upload) throws Exception {
        // PASV replies carry h1,h2,h3,h4,p1,p2: the first four form the IP and the port is
        // p1*256+p2, e.g. 195,80 gives 195*256+80 = 50000.
        Matcher m = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)").matcher(send(cmd, in, "PASV"));
        assertTrue(m.find());
        Socket data = new Socket(m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4),
                Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6)));
        // The data socket is connected before the command is sent; 125 or 150 means the transfer
        // is starting.
        assertTrue(send(cmd, in, line).matches("1[25]0.*"));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Closing the output stream marks the end of an upload; a download reads until the server
        // closes its end and read returns -1.
        if (upload != null) {
            OutputStream os = data.getOutputStream();
            os.write(upload);
            os.close();
        } else {
            InputStream is = data.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                got.write(buf, 0, n);
            }
        }
        data.close();
        // 226 on the control connection confirms the transfer completed after the data socket
        // closed.
        assertTrue(reply(in).startsWith("226"));
        return got.toByteArray();
    }

    @Test
    public void withoutWifiNothingStartsAndLosingWifiStopsTheServer() throws Exception {
        // A mobile network is active, so the click must be refused.
        setWifi(false);
        screen = Robolectric.buildActivity(FTPServerActivity.class).setup();
        shadowOf(app).clearStartedServices();
        screen.get().findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null: no service start was requested.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.error_nowifi), text(R.id.warning));
        assertEquals(app.getString(R.string.no_wifi_connected), text(R.id.wifi_status));

        // Wi-Fi goes away while the screen shows: the server is told to stop.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.error_nowifi), text(R.id.warning));
    }

    @Test
    public void aFailedLaunchIsReportedAndEndsTheService() throws Exception {
        // Holding the port on loopback makes the server's launch fail.
        ServerSocket taken = new ServerSocket(ConnectionUtils.PORT, 1, InetAddress.getByName("127.0.0.1"));
        try {
            final ServiceController<ConnectionsService> service =
                    Robolectric.buildService(ConnectionsService.class).create().startCommand(0, 1);
            // The service is expected to stop itself after the failure.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(service.get()).isStoppedBySelf();
                }
            });
            boolean reported = false;
            // Every broadcast is scanned for the failure action; |= keeps the flag true once it is
            // found.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                reported |= "app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_FAILEDTOSTART".equals(sent.getAction());
            }
            assertTrue(reported);
            assertFalse(ConnectionUtils.isServerRunning(app));
        } finally {
            // Released in finally so a failed assertion still frees the port for other tests.
            taken.close();
        }
    }
}
