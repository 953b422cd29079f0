/*
 * Converts Durable objects to byte arrays and back, and moves those arrays through an Android
 * Parcel. The Parcel methods write via writeToArray and read via readFromArray. They rethrow any
 * IOException as the unchecked BadParcelableException, so they declare no checked exception.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.ftp;

import android.os.BadParcelableException;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DurableUtils {
    public DurableUtils() {
    }

    public static <D extends Durable> byte[] writeToArray(D d) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(baos);
        d.write(dos);
        // The DataOutputStream is neither flushed nor closed; it writes straight through to the
        // array stream, so toByteArray already holds every byte.
        return baos.toByteArray();
    }

    public static <D extends Durable> D readFromArray(byte[] bytes, D d) throws IOException {
        if (bytes == null) {
            throw new IOException("Missing data");
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

        // Reset before reading drops any earlier state. A failed read resets again before
        // rethrowing, so the object is not left half-filled.
        d.reset();
        try {
            DataInputStream dis = new DataInputStream(bais);
            d.read(dis);
        } catch (IOException e) {
            d.reset();
            throw e;
        }
        return d;
    }

    public static <D extends Durable> void writeToParcel(Parcel out, D d) {
        try {
            out.writeByteArray(writeToArray(d));
        } catch (IOException e) {
            //wrap up IO exceptions in BadParcelableException
            throw new BadParcelableException(e);
        }
    }

    public static <D extends Durable> D readFromParcel(Parcel in, D d) {
        try {
            return readFromArray(in.createByteArray(), d);
        } catch (IOException e) {
            //wrap up IO exceptions in BadParcelableException
            throw new BadParcelableException(e);
        }
    }
}
