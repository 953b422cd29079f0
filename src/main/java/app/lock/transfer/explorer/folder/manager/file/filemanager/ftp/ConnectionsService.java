/*
 * Runs an Apache FtpServer inside the start and stop lifecycle of NetworkServerService.
 * launchServer opens one listener on the Wi-Fi address and enables anonymous login. It saves one
 * anonymous user with write permission, homed at external storage, and then starts the server. The
 * started server is kept in a static field that ConnectionUtils.isServerRunning reads.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.ftp;

import android.os.Environment;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * FTP server on the Wi-Fi address and ConnectionUtils.PORT: anonymous login, with write access,
 * into the primary storage.
 */
public class ConnectionsService extends NetworkServerService {

    /**
     * volatile, because it is written on the handler thread and read from other threads.
     */
    static volatile FtpServer server;

    @Override
    public FtpServer getServer() {
        return server;
    }

    @Override
    public boolean launchServer() {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(ConnectionUtils.getIpAddress(this));
        listenerFactory.setPort(ConnectionUtils.PORT);
        serverFactory.addListener("default", listenerFactory.createListener());

        ConnectionConfigFactory connectionConfigFactory = new ConnectionConfigFactory();
        connectionConfigFactory.setAnonymousLoginEnabled(true);
        serverFactory.setConnectionConfig(connectionConfigFactory.createConnectionConfig());

        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
        List<Authority> authorities = new ArrayList<Authority>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        try {
            serverFactory.getUserManager().save(user);
            FtpServer ftpServer = serverFactory.createServer();
            ftpServer.start();
            // Published only after start succeeds, so a failed launch leaves the field unchanged.
            server = ftpServer;
            return true;
        } catch (Exception e) {
            // e.g. the port is taken
            return false;
        }
    }

    @Override
    public void stopServer() {
        server.stop();
        // Clearing the field after stop makes isServerRunning report false.
        server = null;
    }
}
