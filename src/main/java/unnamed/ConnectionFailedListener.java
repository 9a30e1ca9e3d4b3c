/*
 * Callback that receives a non-null Google Play services ConnectionResult when a connection
 * attempt fails.
 */
package unnamed;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionFailedListener {
    void onConnectionFailed(@RecentlyNonNull ConnectionResult connectionResult);
}
