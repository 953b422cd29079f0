/*
 * Parcelable record of one battery reading, holding an id, a charging status, a timestamp and a
 * percentage. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * and CREATOR connects the two when Android rebuilds the object.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class BatteryPowerBean implements Parcelable {
    /**
     * Starts at -1 and the other fields start at zero until they are assigned.
     */
    public long id = -1;
    public int charging_status = 0;
    public long timestamp = 0;
    public int persentage = 0;
    /**
     * Construct from parcel
     *
     * @param in
     */
    protected BatteryPowerBean(Parcel in) {
        // Reads fields in writeToParcel's order (long, int, long, int); changing one side alone
        // would misread every later field.
        id = in.readLong();
        charging_status = in.readInt();
        timestamp = in.readLong();
        persentage = in.readInt();
    }
    public BatteryPowerBean() {
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(charging_status);
        dest.writeLong(timestamp);
        dest.writeInt(persentage);
    }

    /**
     * android.os.Parcelable
     */
    public static final Creator<BatteryPowerBean> CREATOR = new Creator<BatteryPowerBean>() {
        @NonNull
        @Override
        public BatteryPowerBean createFromParcel(Parcel in) {
            return new BatteryPowerBean(in);
        }

        @NonNull
        @Override
        public BatteryPowerBean[] newArray(int size) {
            return new BatteryPowerBean[size];
        }
    };
    @Override
    public String toString() {
        // Builds pipe-separated text whose field order differs from the parcel order, since
        // persentage comes before timestamp.
        return "id:"+id+"|charging_status:"+charging_status+"|persentage"+persentage+"|timestamp"+timestamp;
    }
}
