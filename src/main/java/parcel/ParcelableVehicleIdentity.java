/*
 * Wraps a vehicle identity so it can travel through a Parcel. writeToParcel writes the identity as
 * one Java-serialized value, and CREATOR's createFromParcel reads that value back and wraps it
 * again, so the two must stay in step.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvolia.datamodel.BWVehicleIdentity;

/**
 * A vehicle identity handed to another screen in a Bundle.
 */
public class ParcelableVehicleIdentity implements Parcelable {

    public final BWVehicleIdentity identity;

    public ParcelableVehicleIdentity(BWVehicleIdentity identity) {
        this.identity = identity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The identity's class must be Serializable; a null identity is written as null and read
        // back as a wrapper holding null.
        dest.writeSerializable(identity);
    }

    public static final Creator<ParcelableVehicleIdentity> CREATOR = new Creator<ParcelableVehicleIdentity>() {
        @Override
        public ParcelableVehicleIdentity createFromParcel(Parcel source) {
            return new ParcelableVehicleIdentity((BWVehicleIdentity) source.readSerializable());
        }

        @Override
        public ParcelableVehicleIdentity[] newArray(int size) {
            return new ParcelableVehicleIdentity[size];
        }
    };
}
