package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

/**
 * Reads and writes keyed fields in a Parcel. Each field is an int total length including the
 * header, then an int key, then the payload.
 */
public final class ParcelWriter extends VersionedParcel {

  public final Parcel parcel;

  /** Start offset in {@link #parcel}. */
  public final int startPosition;

  /** End offset in {@link #parcel}. */
  public final int endPosition;

  /**
   * Current offset in {@link #parcel}.
   *
   * <p>Note: has the same meaning in read and write mode.
   */
  public int position;

  /** Indentation prefix, extended for each nested instance. */
  public final String prefix;

  /**
   * After readField, position is the end of the field just found, so the nested instance is
   * bounded by that field. Before any key is read, the parent's end is used. The method caches are
   * shared.
   */
  @Override
  /** Creates a nested instance starting at the current data position. */
  public final ParcelWriter createSubParcel() {
    return new ParcelWriter(
        parcel,
        parcel.dataPosition(),
        position == startPosition ? endPosition : position,
        prefix + "  ",
        mReadCache,
        mWriteCache,
        mParcelizerCache);
  }

  public ParcelWriter(Parcel parcel) {
    // Covers the parcel from its current data position to its data size.
    this(
        parcel,
        /* startPosition= */ parcel.dataPosition(),
        /* endPosition= */ parcel.dataSize(),
        /* prefix= */ "",
        /* readCache= */ new ArrayMap<>(),
        /* writeCache= */ new ArrayMap<>(),
        /* parcelizerCache= */ new ArrayMap<>());
  }

  public ParcelWriter(
      Parcel parcel,
      int startPosition,
      int endPosition,
      String prefix,
      ArrayMap<String, Method> readCache,
      ArrayMap<String, Method> writeCache,
      ArrayMap<String, Class> parcelizerCache) {
    super(readCache, writeCache, parcelizerCache);
    this.parcel = parcel;
    this.startPosition = startPosition;
    this.endPosition = endPosition;
    position = startPosition;
    this.prefix = prefix;
  }

  @Override
  public final boolean readBoolean() {
    return parcel.readInt() != 0;
  }

  @Override
  public final byte[] readByteArray() {
    Parcel parcel = this.parcel;
    int length = parcel.readInt();
    // -1 marks a null array, as written by writeByteArray.
    if (length < 0) {
      return null;
    }
    byte[] bytes = new byte[length];
    // Parcel stores its own length before the bytes too, and readByteArray checks it against the
    // array size.
    parcel.readByteArray(bytes);
    return bytes;
  }

  @Override
  public final CharSequence readCharSequence() {
    return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
  }

  @Override
  public final boolean readField(int key) {
    // Fields must be in ascending string order of their keys, e.g. 1, 10, 2. The scan stops once
    // the current key sorts after the wanted one.
    while (position < endPosition) {
      if (currentKey == key) {
        return true;
      }
      if (String.valueOf(currentKey).compareTo(String.valueOf(key)) > 0) {
        break;
      }
      int start = position;
      Parcel parcel = this.parcel;
      // Jumps to the next field's length slot. After the two header ints, the parcel sits at that
      // field's payload.
      parcel.setDataPosition(start);
      int length = parcel.readInt();
      currentKey = parcel.readInt();
      position += length;
    }
    // At the end of the range, true only if the last header read carried the key. The payload is
    // then next to read.
    return currentKey == key;
  }

  @Override
  public final int readInt() {
    return parcel.readInt();
  }

  @Override
  public final <T extends Parcelable> T readParcelable() {
    ClassLoader classLoader = ParcelWriter.class.getClassLoader();
    return parcel.readParcelable(classLoader);
  }

  @Override
  public final String readString() {
    return parcel.readString();
  }

  @Override
  public final void setOutputField(int key) {
    // Closes the previous field first, so fields are written one after another, never interleaved.
    closeField();

    // Keep the key in a variable so we can fix it up when we add the next key.
    pendingKey = key;

    // Writing the same key twice replaces its stored offset.
    offsets.put(key, parcel.dataPosition());
    // Placeholder length, overwritten by closeField once the field ends.
    writeInt(0x00);

    writeInt(key);
  }

  @Override
  public final void writeBoolean(boolean val) {
    // Stored as an int. readBoolean treats any nonzero value as true.
    parcel.writeInt(val ? 1 : 0);
  }

  @Override
  public final void writeByteArray(byte[] data) {
    Parcel parcel = this.parcel;
    if (data != null) {
      parcel.writeInt(data.length);
      parcel.writeByteArray(data);
    } else {
      parcel.writeInt(-1);
    }
  }

  @Override
  public final void writeCharSequence(CharSequence value) {
    TextUtils.writeToParcel(value, parcel, 0);
  }

  @Override
  public final void writeInt(int value) {
    parcel.writeInt(value);
  }

  @Override
  public final void writeParcelable(Parcelable o) {
    parcel.writeParcelable(o, 0);
  }

  @Override
  public final void writeString(String s) {
    parcel.writeString(s);
  }

  @Override
  public final void writeByteArray(byte[] data, int offset, int length) {
    Parcel parcel = this.parcel;
    if (data != null) {
      parcel.writeInt(data.length);
      parcel.writeByteArray(data, offset, length);
    } else {
      parcel.writeInt(-1);
    }
  }

  @Override
  public final void writeLong(long value) {
    parcel.writeLong(value);
  }

  @Override
  public final void writeFloat(float value) {
    parcel.writeFloat(value);
  }

  @Override
  public final void writeDouble(double value) {
    parcel.writeDouble(value);
  }

  @Override
  public final void writeStrongBinder(IBinder value) {
    parcel.writeStrongBinder(value);
  }

  @Override
  public final void writeStrongInterface(IInterface value) {
    parcel.writeStrongInterface(value);
  }

  @Override
  public final void writeBundle(Bundle value) {
    parcel.writeBundle(value);
  }

  @Override
  public final long readLong() {
    return parcel.readLong();
  }

  @Override
  public final float readFloat() {
    return parcel.readFloat();
  }

  @Override
  public final double readDouble() {
    return parcel.readDouble();
  }

  @Override
  public final IBinder readStrongBinder() {
    return parcel.readStrongBinder();
  }

  @Override
  public final Bundle readBundle() {
    return parcel.readBundle(getClass().getClassLoader());
  }

  /** Finishes the previously added key by writing its length. */
  public final void closeField() {
    // Does nothing before the first setOutputField. Negative keys are never finished, so keys must be
    // non-negative.
    if (pendingKey >= 0) {
      int startKey = offsets.get(pendingKey);
      Parcel parcel = this.parcel;
      int end = parcel.dataPosition();
      parcel.setDataPosition(startKey);
      // The length counts the 8-byte header, e.g. a field started at 100 and ending at 120 stores
      // 20.
      parcel.writeInt(end - startKey);
      // Restores the end position so writing continues after the field.
      parcel.setDataPosition(end);
    }
  }

  /**
   * The last key added by {@link #setOutputField(int)} that is waiting for the end offset to be set.
   *
   * <p>This key will be negative if there are no keys that need this.
   */
  public int pendingKey = -1;

  /**
   * Map of offsets where the keys are located.
   *
   * <p>The key is the key number in the bundle, the value is the corresponding offset in the
   * parcel.
   */
  public final SparseIntArray offsets = new SparseIntArray();

  /**
   * The last key that was read via {@link #readField(int)}, this will be negative if no key has
   * been read yet.
   */
  public int currentKey = -1;
}
