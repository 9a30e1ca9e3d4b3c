/*
 * Stand-in giving a public form to appcompat's package-private SubMenuWrapperICS, which wraps a
 * SupportSubMenu as a platform SubMenu (used by MenuWrapperFactory, which nothing in the app
 * calls).
 */
package androidx.appcompat.view.menu;

import android.content.Context;

import androidx.core.internal.view.SupportSubMenu;

public class SubMenuWrapper extends SubMenuWrapperICS {
    public SubMenuWrapper(Context context, SupportSubMenu subMenu) {
        super(context, subMenu);
    }
}
