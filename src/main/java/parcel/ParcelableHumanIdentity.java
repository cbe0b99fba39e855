/*
 * Carries a BWHumanIdentity through a Parcel by writing it as a Serializable, so the identity's
 * type must be Serializable.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvolia.datamodel.BWHumanIdentity;

/**
 * A person's identity handed to another screen in a Bundle.
 */
public class ParcelableHumanIdentity implements Parcelable {

    public final BWHumanIdentity identity;

    public ParcelableHumanIdentity(BWHumanIdentity identity) {
        this.identity = identity;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole identity is written as one serialized object, which CREATOR reads back.
        dest.writeSerializable(identity);
    }

    public static final Creator<ParcelableHumanIdentity> CREATOR = new Creator<ParcelableHumanIdentity>() {
        @Override
        public ParcelableHumanIdentity createFromParcel(Parcel source) {
            // The cast is needed because readSerializable returns a plain Serializable.
            return new ParcelableHumanIdentity((BWHumanIdentity) source.readSerializable());
        }

        @Override
        public ParcelableHumanIdentity[] newArray(int size) {
            // Used by Parcel to build arrays of this type.
            return new ParcelableHumanIdentity[size];
        }
    };
}
