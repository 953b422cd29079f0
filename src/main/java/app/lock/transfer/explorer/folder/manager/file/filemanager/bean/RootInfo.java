/*
 * Holds one root of a documents provider as plain public fields, filled from a roots cursor row or
 * restored from a stream or a Parcel. write and read move every field in one fixed order behind a
 * leading version int, and the Parcel methods hand the whole object to DurableUtils. isStorage and
 * isSecondaryStorage compare authority and rootId against ExternalStorageProvider's constants.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract.Root;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ProtocolException;

import app.lock.transfer.explorer.folder.manager.file.filemanager.ftp.Durable;
import app.lock.transfer.explorer.folder.manager.file.filemanager.ftp.DurableUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.ExternalStorageProvider;

/**
 * One root of a documents provider, read from a row of its roots cursor.
 */
public class RootInfo implements Durable, Parcelable {
    /**
     * write puts this first, and read throws ProtocolException on any other value, so data in
     * another layout fails instead of being misread.
     */
    private static final int VERSION_INIT = 1;

    public String authority;
    public String rootId;
    public int flags;
    public int icon;
    public String title;
    public String summary;
    public String documentId;
    public long availableBytes;
    public long totalBytes;
    public String mimeTypes;
    public String path;

    public RootInfo() {
        reset();
    }

    @Override
    public void reset() {
        authority = null;
        rootId = null;
        flags = 0;
        icon = 0;
        title = null;
        summary = null;
        documentId = null;
        // -1 rather than 0 keeps an unset byte count apart from a real zero.
        availableBytes = -1;
        totalBytes = -1;
        mimeTypes = null;
        path = null;
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        final int version = in.readInt();
        // The version is checked before any field is touched; a rejected stream leaves every field
        // as it was.
        if (version != VERSION_INIT) {
            throw new ProtocolException("Unknown version " + version);
        }
        // Fields are read back in exactly the order write puts them out. Reordering only one of
        // the two methods shifts every later value.
        authority = DocumentInfo.readString(in);
        rootId = DocumentInfo.readString(in);
        flags = in.readInt();
        icon = in.readInt();
        title = DocumentInfo.readString(in);
        summary = DocumentInfo.readString(in);
        documentId = DocumentInfo.readString(in);
        availableBytes = in.readLong();
        totalBytes = in.readLong();
        mimeTypes = DocumentInfo.readString(in);
        path = DocumentInfo.readString(in);
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(VERSION_INIT);
        DocumentInfo.writeString(out, authority);
        DocumentInfo.writeString(out, rootId);
        out.writeInt(flags);
        out.writeInt(icon);
        DocumentInfo.writeString(out, title);
        DocumentInfo.writeString(out, summary);
        DocumentInfo.writeString(out, documentId);
        out.writeLong(availableBytes);
        out.writeLong(totalBytes);
        DocumentInfo.writeString(out, mimeTypes);
        DocumentInfo.writeString(out, path);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not used; the whole object goes through DurableUtils, and
        // createFromParcel reads it back into a fresh instance.
        DurableUtils.writeToParcel(dest, this);
    }

    public static final Creator<RootInfo> CREATOR = new Creator<RootInfo>() {
        @Override
        public RootInfo createFromParcel(Parcel in) {
            // The constructor's reset gives the fresh instance defaults before the parcel data is
            // read into it.
            final RootInfo root = new RootInfo();
            DurableUtils.readFromParcel(in, root);
            return root;
        }

        @Override
        public RootInfo[] newArray(int size) {
            return new RootInfo[size];
        }
    };

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. path comes
     * from DocumentInfo.COLUMN_PATH, a column beyond the standard Root columns.
     */
    public static RootInfo fromRootsCursor(String authority, Cursor cursor) {
        final RootInfo root = new RootInfo();
        root.authority = authority;
        root.rootId = DocumentInfo.getCursorString(cursor, Root.COLUMN_ROOT_ID);
        root.flags = DocumentInfo.getCursorInt(cursor, Root.COLUMN_FLAGS);
        root.icon = DocumentInfo.getCursorInt(cursor, Root.COLUMN_ICON);
        root.title = DocumentInfo.getCursorString(cursor, Root.COLUMN_TITLE);
        root.summary = DocumentInfo.getCursorString(cursor, Root.COLUMN_SUMMARY);
        root.documentId = DocumentInfo.getCursorString(cursor, Root.COLUMN_DOCUMENT_ID);
        root.availableBytes = DocumentInfo.getCursorLong(cursor, Root.COLUMN_AVAILABLE_BYTES);
        root.totalBytes = DocumentInfo.getCursorLong(cursor, Root.COLUMN_CAPACITY_BYTES);
        root.mimeTypes = DocumentInfo.getCursorString(cursor, Root.COLUMN_MIME_TYPES);
        root.path = DocumentInfo.getCursorString(cursor, DocumentInfo.COLUMN_PATH);
        return root;
    }

    /** A volume of the external storage provider, primary or not. */
    public boolean isStorage() {
        return ExternalStorageProvider.AUTHORITY.equals(authority);
    }

    public boolean isSecondaryStorage() {
        // True only for external storage roots whose rootId is not the primary one. A null rootId
        // counts as secondary, since equals on the constant then returns false.
        return isStorage() && !ExternalStorageProvider.ROOT_ID_PRIMARY.equals(rootId);
    }

    @Override
    public String toString() {
        return "Root{authority=" + authority + ", rootId=" + rootId + ", path=" + path + "}";
    }
}
