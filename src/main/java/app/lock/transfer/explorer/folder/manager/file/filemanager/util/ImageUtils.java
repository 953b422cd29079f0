package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

/**
 * Image checks by file name.
 */
public class ImageUtils {

    /** True when the name's extension is that of an image type. */
    public static boolean isImage(String name) {
        final String type = MimeTypes.getMimeTypeFromExtension(FileUtils.getExtFromFilename(name));
        return type != null && type.startsWith("image/");
    }
}
