package app.lock.transfer.explorer.folder.manager.file.filemanager.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    /**
     * Shares files through the system chooser: one path goes out as ACTION_SEND with its own mime
     * type, several as ACTION_SEND_MULTIPLE with a wildcard type.
     */
    public static void shareFile(List<String> paths, Activity activity) {
        if (paths == null || paths.isEmpty() || activity == null) return;
        Intent intent = new Intent();
        if (paths.size() == 1) {
            File file = new File(paths.get(0));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, file));
            intent.setType(getMimeType(file.getName()));
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : paths) {
                uris.add(getUri(activity, new File(path)));
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("*/*");
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent);
    }

    /**
     * Shares the installed archive of an app.
     */
    public static void shareApk(ApplicationInfo applicationInfo, Activity activity) {
        if (applicationInfo == null || activity == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, new File(applicationInfo.sourceDir)));
        intent.setType("application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent);
    }

    /**
     * A content URI for the file through the app's FileProvider (res/xml/file_paths.xml): the system
     * refuses file URIs handed to other apps, and the read grant goes with the content URI.
     */
    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return mime == null ? "*/*" : mime;
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
