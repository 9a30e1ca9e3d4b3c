package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The Bluetooth adapter the popup's Bluetooth toggle reads and switches; null on a device without
 * Bluetooth (the toggle looks it up again then).
 */
public final class BluetoothHolder {
    public BluetoothAdapter adapter;

    public BluetoothHolder(Context context) {
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
