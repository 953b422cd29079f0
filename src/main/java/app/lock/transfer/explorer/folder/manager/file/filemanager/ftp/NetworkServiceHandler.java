/*
 * Runs start and stop requests for NetworkServerService on the given Looper's thread, chosen by
 * msg.arg1. The service is held weakly, so messages that arrive after it is collected are dropped.
 * Each outcome goes out as two broadcasts. One is explicit, to ConnectionsReceiver, which posts or
 * removes the notification. The other is implicit, for any other listener: an _UPDATE action, or
 * FAILEDTOSTART when launching fails.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.ftp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class NetworkServiceHandler extends Handler {
    private static final String TAG = "NetworkServiceHandler";
    private final WeakReference<NetworkServerService> serviceRef;

    public NetworkServiceHandler(Looper looper, NetworkServerService service) {
        super(looper);
        this.serviceRef = new WeakReference<NetworkServerService>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        NetworkServerService service = serviceRef.get();
        if (service == null) {
            return;
        }

        // arg1: 1 starts the server, 2 stops it
        switch (msg.arg1) {
            case 1:
                handleStart(service);
                break;
            case 2:
                handleStop(service);
                break;
        }
    }

    protected void handleStart(NetworkServerService service) {
        // Launching happens only when no server exists, so a repeated start message does nothing.
        if (service.getServer() == null) {
            boolean ready = service.launchServer();
            // Success needs both a true result and a non-null server; otherwise only the failure
            // broadcast is sent and the service stops itself.
            if (ready && service.getServer() != null) {
                sendBroadcast(service, "app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_STARTED");
                sendBroadcast2(service, "app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_STARTED_UPDATE");
            } else {
                sendBroadcast2(service, "app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_FAILEDTOSTART");
                service.stopSelf();
            }
        }
    }

    protected void handleStop(NetworkServerService service) {
        if (service.getServer() != null) {
            service.stopServer();
        }

        // stopSelf and both stop broadcasts run even when no server was running.
        service.stopSelf();
        sendBroadcast(service, "app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_STOPPED");
        sendBroadcast2(service, "app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_STOPPED_UPDATE");
    }

    private void sendBroadcast(NetworkServerService service, String action) {
        Intent intent = new Intent(action);
        String clazz = ConnectionsReceiver.class.getName();
        // Setting the component limits this broadcast to ConnectionsReceiver in this package.
        intent.setClassName(service.getPackageName(), clazz);
        service.sendBroadcast(intent);
    }

    private void sendBroadcast2(NetworkServerService service, String action) {
        Intent intent = new Intent(action);
        // No component is set, so any receiver registered for the action can get it.
        service.sendBroadcast(intent);
    }

}
