/*
 * Rebuilds a GoogleSignInAccount from a Parcel written in SafeParcel form. The object header gives
 * the end position; the loop reads one field header at a time, dispatches on the field id to fill
 * a local, and skips unknown ids. ensureAtEnd checks that reading stopped at the end before the
 * account is constructed.
 */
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
		int end = SafeParcelReader.validateObjectHeader(p);
		int versionCode = 0;
		String id = null;
		String idToken = null;
		String email = null;
		String displayName = null;
		Uri uri = null;
		String serverAuthCode = null;
		String obfuscatedIdentifier = null;
		long expirationTimeSecs = 0L;
		String givenName = null;
		ArrayList<Scope> scopes = null;
		String familyName = null;
		while (p.dataPosition() < end) {
			int header = p.readInt();
			// Casting to char keeps the low 16 bits of the header, the field id; the size travels
			// in the upper bits and is read by the helpers.
			switch ((char)header) {
				case 1:
					versionCode = SafeParcelReader.readInt(p, header);
					break;
				case 2:
					id = SafeParcelReader.createString(p, header);
					break;
				case 3:
					idToken = SafeParcelReader.createString(p, header);
					break;
				case 4:
					email = SafeParcelReader.createString(p, header);
					break;
				case 5:
					displayName = SafeParcelReader.createString(p, header);
					break;
				case 6:
					uri = SafeParcelReader.createParcelable(p, header, Uri.CREATOR);
					break;
				case 7:
					serverAuthCode = SafeParcelReader.createString(p, header);
					break;
				case 8:
					expirationTimeSecs = SafeParcelReader.readLong(p, header);
					break;
				case 9:
					obfuscatedIdentifier = SafeParcelReader.createString(p, header);
					break;
				case 10: {
					// A size of 0 leaves the scopes list null; otherwise the list is read and the
					// position set to the field's end, so the next header starts at the right
					// place.
					int size = SafeParcelReader.readSize(p, header);
					int dataPosition = p.dataPosition();
					if (size == 0) {
						scopes = null;
						break;
					}
					scopes = p.createTypedArrayList(Scope.CREATOR);
					p.setDataPosition(dataPosition + size);
					break;
				}
				case 11:
					givenName = SafeParcelReader.createString(p, header);
					break;
				case 12:
					familyName = SafeParcelReader.createString(p, header);
					break;
				default:
					SafeParcelReader.skipUnknownField(p, header);
					break;
			}
		}
		SafeParcelReader.ensureAtEnd(p, end);
		// Argument order follows the constructor, not the field ids: field 8 precedes field 9
		// here.
		return new GoogleSignInAccount(versionCode, id, idToken, email, displayName, uri, serverAuthCode, expirationTimeSecs, obfuscatedIdentifier, scopes, givenName, familyName);
	}
	@Override
	public Object[] newArray(int size) {
		return new GoogleSignInAccount[size];
	}
}
