/*
 * Holds the fields of one document and moves them between three forms. The first is a provider
 * cursor row, read by updateFromCursor and the getCursor helpers, which fall back to null, -1 or 0
 * for a missing column. The second is a versioned binary stream written and read in a fixed field
 * order. The third is a Parcel, handled by DurableUtils with this object as the Durable. After
 * each load, deriveFields rebuilds derivedUri from the authority and the document id; derivedUri
 * is never written out.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract.Document;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ProtocolException;

import app.lock.transfer.explorer.folder.manager.file.filemanager.ftp.Durable;
import app.lock.transfer.explorer.folder.manager.file.filemanager.ftp.DurableUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.ContentProviderClientCompat;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;

/**
 * One document of a documents provider, read from a row of its cursor. Two documents are equal
 * when they have the same authority and document id.
 */
public class DocumentInfo implements Durable, Parcelable {
    /**
     * This is written as the first int of every stream. read rejects any other value with a
     * ProtocolException, so the field layout below belongs to this version.
     */
    private static final int VERSION_INIT = 1;

    /** Extra cursor columns the app's providers add to every row. */
    public static final String COLUMN_AUTHORITY = "android:authority";
    public static final String COLUMN_PATH = "path";

    public String authority;
    public String documentId;
    public String mimeType;
    public String displayName;
    public long lastModified;
    public int flags;
    public String summary;
    public long size;
    public int icon;
    public String path;

    /** Derived fields that aren't persisted */
    public Uri derivedUri;

    public DocumentInfo() {
        reset();
    }

    @Override
    public void reset() {
        authority = null;
        documentId = null;
        mimeType = null;
        displayName = null;
        // -1 marks an unknown time or size, the same value getCursorLong returns for a missing or
        // null column.
        lastModified = -1;
        flags = 0;
        summary = null;
        size = -1;
        icon = 0;
        path = null;
        derivedUri = null;
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // The fields are read in exactly the order write emits them, and strings use the presence
        // flag of readString, so read and write must change together.
        final int version = in.readInt();
        if (version != VERSION_INIT) {
            throw new ProtocolException("Unknown version " + version);
        }
        authority = readString(in);
        documentId = readString(in);
        mimeType = readString(in);
        displayName = readString(in);
        lastModified = in.readLong();
        flags = in.readInt();
        summary = readString(in);
        size = in.readLong();
        icon = in.readInt();
        path = readString(in);
        // derivedUri is not in the stream, so it is rebuilt from the authority and id just read.
        deriveFields();
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(VERSION_INIT);
        writeString(out, authority);
        writeString(out, documentId);
        writeString(out, mimeType);
        writeString(out, displayName);
        out.writeLong(lastModified);
        out.writeInt(flags);
        writeString(out, summary);
        out.writeLong(size);
        out.writeInt(icon);
        writeString(out, path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        DurableUtils.writeToParcel(dest, this);
    }

    public static final Creator<DocumentInfo> CREATOR = new Creator<DocumentInfo>() {
        @Override
        public DocumentInfo createFromParcel(Parcel in) {
            final DocumentInfo doc = new DocumentInfo();
            DurableUtils.readFromParcel(in, doc);
            return doc;
        }

        @Override
        public DocumentInfo[] newArray(int size) {
            return new DocumentInfo[size];
        }
    };

    /** Reads the row the cursor stands on; the authority comes from the row itself. */
    public static DocumentInfo fromDirectoryCursor(Cursor cursor) {
        final DocumentInfo doc = new DocumentInfo();
        // A row without the android:authority column leaves authority null, which in turn leaves
        // derivedUri null.
        doc.updateFromCursor(cursor, getCursorString(cursor, COLUMN_AUTHORITY));
        return doc;
    }

    /** Queries the provider of the uri for that one document. */
    public static DocumentInfo fromUri(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        final DocumentInfo doc = new DocumentInfo();
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            // An unstable client lets the caller survive the provider process dying; its failures
            // surface as exceptions handled below.
            client = resolver.acquireUnstableContentProviderClient(uri.getAuthority());
            cursor = client.query(uri, null, null, null);
            // An empty result means the provider has no row for this document.
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("Missing details for " + uri);
            }
            doc.updateFromCursor(cursor, uri.getAuthority());
        } catch (FileNotFoundException e) {
            // The exception is rethrown as is, so the missing-details message is not wrapped by
            // the catch below.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a RuntimeException from the provider, becomes a
            // FileNotFoundException that carries the uri.
            throw new FileNotFoundException("Failed to query " + uri + ": " + e);
        } finally {
            // This runs on every path, including the throws above, so the cursor is closed and the
            // client released once.
            if (cursor != null) {
                cursor.close();
            }
            ContentProviderClientCompat.releaseQuietly(client);
        }
        return doc;
    }

    public void updateFromCursor(Cursor cursor, String authority) {
        // Every field is overwritten. A column absent from this cursor sets its field to null, -1
        // or 0 rather than keeping the old value.
        this.authority = authority;
        this.documentId = getCursorString(cursor, Document.COLUMN_DOCUMENT_ID);
        this.mimeType = getCursorString(cursor, Document.COLUMN_MIME_TYPE);
        this.displayName = getCursorString(cursor, Document.COLUMN_DISPLAY_NAME);
        this.lastModified = getCursorLong(cursor, Document.COLUMN_LAST_MODIFIED);
        this.flags = getCursorInt(cursor, Document.COLUMN_FLAGS);
        this.summary = getCursorString(cursor, Document.COLUMN_SUMMARY);
        this.size = getCursorLong(cursor, Document.COLUMN_SIZE);
        this.icon = getCursorInt(cursor, Document.COLUMN_ICON);
        this.path = getCursorString(cursor, COLUMN_PATH);
        deriveFields();
    }

    public void deriveFields() {
        // Both parts are needed; if either is null, derivedUri is null.
        derivedUri = authority == null || documentId == null ? null
                : DocumentsContract.buildDocumentUri(authority, documentId);
    }

    public boolean isDirectory() {
        // The constant comes first, so a null mimeType gives false instead of throwing.
        return Document.MIME_TYPE_DIR.equals(mimeType);
    }

    public boolean isDeleteSupported() {
        // Each check tests one bit of flags. A row without a flags column gives 0, so every check
        // then returns false.
        return (flags & Document.FLAG_SUPPORTS_DELETE) != 0;
    }

    public boolean isWriteSupported() {
        return (flags & Document.FLAG_SUPPORTS_WRITE) != 0;
    }

    public boolean isRenameSupported() {
        return (flags & Document.FLAG_SUPPORTS_RENAME) != 0;
    }

    public boolean isMoveSupported() {
        return (flags & Document.FLAG_SUPPORTS_MOVE) != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DocumentInfo)) {
            return false;
        }
        final DocumentInfo other = (DocumentInfo) o;
        // Only the authority and the document id count. TextUtils.equals treats two nulls as
        // equal, which matches hashCode giving 0 for a null part.
        return TextUtils.equals(authority, other.authority) && TextUtils.equals(documentId, other.documentId);
    }

    @Override
    public int hashCode() {
        // For example, an authority hash A and an id hash D give A*31 + D; with both parts null
        // the result is 0.
        return (authority == null ? 0 : authority.hashCode()) * 31
                + (documentId == null ? 0 : documentId.hashCode());
    }

    @Override
    public String toString() {
        return "Document{docId=" + documentId + ", name=" + displayName + ", path=" + path + "}";
    }

    public static String getCursorString(Cursor cursor, String columnName) {
        // getColumnIndex returns -1 for a column the cursor lacks, and the result is then null.
        final int index = cursor.getColumnIndex(columnName);
        return index != -1 ? cursor.getString(index) : null;
    }

    public static long getCursorLong(Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        // A missing column and a SQL NULL both give -1, so callers cannot tell them apart.
        if (index == -1 || cursor.isNull(index)) {
            return -1;
        }
        return cursor.getLong(index);
    }

    public static int getCursorInt(Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        // A missing or null value gives 0, the same as an unset flags or icon.
        return index != -1 && !cursor.isNull(index) ? cursor.getInt(index) : 0;
    }

    static String readString(DataInputStream in) throws IOException {
        // A leading boolean tells whether a string follows, which is how null survives the stream.
        return in.readBoolean() ? in.readUTF() : null;
    }

    static void writeString(DataOutputStream out, String value) throws IOException {
        // writeUTF throws UTFDataFormatException for a string whose encoded form exceeds 65535
        // bytes.
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value);
        }
    }
}
