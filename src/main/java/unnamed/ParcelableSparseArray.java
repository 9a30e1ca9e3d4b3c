/*
 * A SparseArray of Parcelable values that writes itself to a Parcel as a count, then an int array
 * of keys, then a Parcelable array of values, and rebuilds itself by reading those three in the
 * same order. For example, entries 5 to a and 9 to b are written as 2, [5, 9], [a, b].
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class ParcelableSparseArray extends SparseArray<Parcelable> implements Parcelable {
    public ParcelableSparseArray() {}

    public ParcelableSparseArray(Parcel parcel, ClassLoader classLoader) {
        int count = parcel.readInt();
        int[] keys = new int[count];
        // readIntArray requires the array length to match the length that was written, which the
        // count read first provides.
        parcel.readIntArray(keys);
        Parcelable[] values = parcel.readParcelableArray(classLoader);
        for (int index = 0; index < count; index++) {
            // Pairs are re-inserted by index, so keys[i] is matched with values[i].
            put(keys[index], values[index]);
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int size = size();
        int[] keys = new int[size];
        Parcelable[] values = new Parcelable[size];
        for (int index = 0; index < size; index++) {
            keys[index] = keyAt(index);
            values[index] = valueAt(index);
        }
        parcel.writeInt(size);
        parcel.writeIntArray(keys);
        parcel.writeParcelableArray(values, flags);
    }

    public static final Parcelable.Creator<ParcelableSparseArray> CREATOR = new Parcelable.ClassLoaderCreator<ParcelableSparseArray>() {
        @Override
        public final ParcelableSparseArray createFromParcel(Parcel parcel) {
            // No class loader is passed here; the two-argument overload lets the caller supply one
            // for reading the values.
            return new ParcelableSparseArray(parcel, null);
        }

        @Override
        public final ParcelableSparseArray createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ParcelableSparseArray(parcel, classLoader);
        }

        @Override
        public final ParcelableSparseArray[] newArray(int size) {
            return new ParcelableSparseArray[size];
        }
    };
}
