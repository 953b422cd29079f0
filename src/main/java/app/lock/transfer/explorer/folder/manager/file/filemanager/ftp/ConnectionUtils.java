package app.lock.transfer.explorer.folder.manager.file.filemanager.ftp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class ConnectionUtils {

    /** The FTP server's port, above 1024 so no root is needed. */
    public static final int PORT = 2121;

    public static boolean isServerRunning(Context context) {
        // Running means ConnectionsService holds a server object that does not report itself
        // stopped.
        return ConnectionsService.server != null && !ConnectionsService.server.isStopped();
    }

    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The device's Wi-Fi address, e.g. "192.168.1.5". */
    static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // formatIpAddress turns WifiInfo's int form into dotted IPv4 text.
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    public static String getFTPAddress(Context context) {
        return "ftp://" + getIpAddress(context) + ":" + PORT;
    }
}
