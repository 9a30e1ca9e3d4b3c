package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class GoogleSignInAccountCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel p) {
		// Returns the offset where this object's data ends; fields are read until that offset is
		// reached.
		int end = SafeParcelReader.validateObjectHeader(p);
		int field1 = 0;
		String field2 = null;
		String field3 = null;
		String field4 = null;
		String field5 = null;
		Uri uri = null;
		String field7 = null;
		String field9 = null;
		long field8 = 0L;
		String field11 = null;
		ArrayList<Scope> scopes = null;
		String field12 = null;
		while (p.dataPosition() < end) {
			int header = p.readInt();
			// The low 16 bits of each header hold the field id, which the char cast extracts; the
			// upper bits encode the size.
			switch ((char)header) {
				case 1:
					field1 = SafeParcelReader.readInt(p, header);
					break;
				case 2:
					field2 = SafeParcelReader.createString(p, header);
					break;
				case 3:
					field3 = SafeParcelReader.createString(p, header);
					break;
				case 4:
					field4 = SafeParcelReader.createString(p, header);
					break;
				case 5:
					field5 = SafeParcelReader.createString(p, header);
					break;
				case 6:
					uri = SafeParcelReader.createParcelable(p, header, Uri.CREATOR);
					break;
				case 7:
					field7 = SafeParcelReader.createString(p, header);
					break;
				case 8:
					field8 = SafeParcelReader.readLong(p, header);
					break;
				case 9:
					field9 = SafeParcelReader.createString(p, header);
					break;
				case 10: {
					int size = SafeParcelReader.readSize(p, header);
					int dataPosition = p.dataPosition();
					// An empty Scope field leaves scopes null instead of an empty list.
					if (size == 0) {
						scopes = null;
						break;
					}
					scopes = p.createTypedArrayList(Scope.CREATOR);
					// Jumps to the declared end of the field whatever the list reader used, so the
					// next header lines up.
					p.setDataPosition(dataPosition + size);
					break;
				}
				case 11:
					field11 = SafeParcelReader.createString(p, header);
					break;
				case 12:
					field12 = SafeParcelReader.createString(p, header);
					break;
				default:
					// Unknown ids are skipped by their size, so newer writers with extra fields
					// can still be read.
					SafeParcelReader.skipUnknownField(p, header);
					break;
			}
		}
		// Checks that reading stopped exactly at the end offset.
		SafeParcelReader.ensureAtEnd(p, end);
		return new GoogleSignInAccount(field1, field2, field3, field4, field5, uri, field7, field8, field9, scopes, field11, field12);
	}
	@Override
	public Object[] newArray(int size) {
		return new GoogleSignInAccount[size];
	}
}
