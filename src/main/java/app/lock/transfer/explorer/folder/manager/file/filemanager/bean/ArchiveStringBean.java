package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ArchiveStringBean
        implements Parcelable, Comparable<ArchiveStringBean> {
    public ArchiveStringBean() {

    }

    /**
     * Construct from parcel
     *
     * @param in
     */
    protected ArchiveStringBean(Parcel in) {
        // Reads must follow writeToParcel's order: the name first, then the directory flag as a
        // single byte.
        fileName = in.readString();
        isDirectory = in.readByte() != 0;
    }

    public String fileName;
    public boolean isDirectory;
    public boolean isSelected;
    public String mimeType;
    public long time;
    public long size;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Only these two fields are parcelled, so isSelected, mimeType, time and size come back as
        // false, null and 0.
        dest.writeString(fileName);
        dest.writeByte((byte) (isDirectory ? 1 : 0));
    }

    /**
     * android.os.Parcelable
     */
    public static final Creator<ArchiveStringBean> CREATOR = new Creator<ArchiveStringBean>() {
        @NonNull
        @Override
        public ArchiveStringBean createFromParcel(Parcel in) {
            return new ArchiveStringBean(in);
        }

        @NonNull
        @Override
        public ArchiveStringBean[] newArray(int size) {
            return new ArchiveStringBean[size];
        }
    };

    /**
     * {@link Comparable}
     *
     * @param o An object to be compared with this instance.
     * @return -1 if this instance should be ranked ahead of {@param o}; 0 if
     * the two are of the same rank; 1 if this instance should be ranked
     * after {@param o}.
     */
    @Override
    public int compareTo(@NonNull ArchiveStringBean o) {
        // Ranking looks at the directory flag only; names, sizes and times play no part.
        if (isDirectory == o.isDirectory)
            return 0;
        return isDirectory ? -1 : 1;
    }
}
