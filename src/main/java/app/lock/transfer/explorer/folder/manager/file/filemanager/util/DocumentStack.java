/*
 * Saves and restores a stack of folders and its root as a versioned binary record. write emits a
 * version int, a flag for whether a root is present, the root if there is one, then a count
 * followed by each folder. read expects exactly that order, so the two methods must change
 * together.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.LinkedList;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.ftp.Durable;

/**
 * The folders a screen has opened, deepest first, with the root they belong to.
 */
public class DocumentStack extends LinkedList<DocumentInfo> implements Durable {
    /**
     * The format version is written first, and read rejects any other value with a
     * ProtocolException.
     */
    private static final int VERSION_INIT = 1;

    public RootInfo root;

    @Override
    public void reset() {
        clear();
        root = null;
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        final int version = in.readInt();
        if (version != VERSION_INIT) {
            throw new ProtocolException("Unknown version " + version);
        }
        // read neither clears the list nor drops an earlier root, so on a reused stack the decoded
        // folders are appended after the existing ones; call reset first.
        if (in.readBoolean()) {
            root = new RootInfo();
            root.read(in);
        }
        final int size = in.readInt();
        for (int i = 0; i < size; i++) {
            final DocumentInfo doc = new DocumentInfo();
            doc.read(in);
            add(doc);
        }
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(VERSION_INIT);
        out.writeBoolean(root != null);
        if (root != null) {
            root.write(out);
        }
        out.writeInt(size());
        for (DocumentInfo doc : this) {
            doc.write(out);
        }
    }
}
