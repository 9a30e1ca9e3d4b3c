package unnamed;

import androidx.annotation.RecentlyNonNull;

/**
 * Called with a non-null result when a connection attempt fails.
 */
public interface ConnectionFailedListener {
    void onConnectionFailed(@RecentlyNonNull ConnectionResult connectionResult);
}
