package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows the back key on the accessibility dialog, which closes only through its buttons.
 */
public final class BackKeyBlockListener implements DialogInterface.OnKeyListener {

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
