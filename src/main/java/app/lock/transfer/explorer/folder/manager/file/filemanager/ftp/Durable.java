/*
 * Contract for objects that write themselves to a DataOutputStream, read themselves back from a
 * DataInputStream, and reset, which DurableUtils calls before a read and after a failed one.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.ftp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Durable {

    public abstract void write(DataOutputStream outputStream) throws IOException;

    public abstract void read(DataInputStream inputStream) throws IOException;

    public abstract void reset();

}
