package unnamed;

import android.content.Context;

/**
 * The Wi-Fi service the popup's Wi-Fi toggle reads and switches.
 */
public final class WifiHolder {
    public final Object wifiManager;

    public WifiHolder(Context context) {
        this.wifiManager = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
