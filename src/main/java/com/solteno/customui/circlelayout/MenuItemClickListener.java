/*
 * Click listener that setMenuResource attaches to every menu item view. It holds the layout and,
 * on click, only reads the layout's tag.
 */
package com.solteno.customui.circlelayout;

import android.view.View;

public final class MenuItemClickListener implements View.OnClickListener {
    public final CircleStaticLayout layout;

    public MenuItemClickListener(CircleStaticLayout layout, int index) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        String tag = layout.tag;
    }
}
