package app.lock.transfer.explorer.folder.manager.file.filemanager.archive;

/**
 * Which archives the app can open and browse (ZipUtils reads zip files only).
 */
public class DocumentArchiveHelper {

    private static final String[] ZIP_MIME_TYPES = {
            "application/zip", "application/x-zip", "application/x-zip-compressed"
    };

    public static boolean isSupportedArchiveType(String mimeType) {
        for (String zipMimeType : ZIP_MIME_TYPES) {
            if (zipMimeType.equals(mimeType)) {
                return true;
            }
        }
        return false;
    }
}
