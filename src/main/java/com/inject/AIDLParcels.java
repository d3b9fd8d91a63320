package com.inject;

import android.os.Parcel;

import com.jaldara.lib.savefile.domain.SaveFile;

/**
 * A nullable SaveFile in a parcel, as aidl writes a "parcelable SaveFile" argument: a 0/1 flag,
 * then the object.
 */
final class AIDLParcels {

    private AIDLParcels() {
    }

    /**
     * Must mirror readSaveFile: the int flag first, then SaveFile's own fields. Null writes only
     * the 0.
     */
    static void writeSaveFile(Parcel data, SaveFile saveFile) {
        if (saveFile == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            saveFile.writeToParcel(data, 0);
        }
    }

    static SaveFile readSaveFile(Parcel data) {
        // Any nonzero flag counts as present.
        return data.readInt() != 0 ? SaveFile.CREATOR.createFromParcel(data) : null;
    }
}
