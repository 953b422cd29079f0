/*
 * Helpers for announcing this device on the local Wi-Fi network. One builds a small JSON
 * description with a name and port; the other sends a string once as a UDP broadcast on port 8091
 * from a background thread.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class FTPUtil {

    /**
     * Sends content to the subnet broadcast address on a new thread, so the caller is not blocked
     * by network work; send failures are only logged.
     */
    public static void sendBroadCastToCenter(final Context context, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                // Set the last octet to 255 to get the subnet broadcast address
                ipAddress = ipAddress | 0xff000000;
                String addr = Formatter.formatIpAddress(ipAddress);
                InetAddress address = null;
                DatagramSocket socket = null;
                try {
                    address = InetAddress.getByName(addr);
                    socket = new DatagramSocket();
                    // The text is encoded with the platform default charset.
                    byte[] data = content.getBytes();
                    DatagramPacket packet = new DatagramPacket(data, data.length,
                            address, 8091);
                    socket.send(packet);

                    Log.i("breezeFTP", "sendBroadCastToCenter - " + content);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    if(socket != null){
                        socket.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns a JSON object such as name "Phone" and port 2121; a JSONException keeps whatever
     * fields were already put.
     */
    public static String getDeviceInfoJSONString(String device_name, int port){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", device_name);
            jsonObject.put("port", port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
