package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.SubMenuWrapper;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

/**
 * Keeps one wrapper per underlying menu item and submenu, so repeated calls return the same
 * wrapper object. Both caches are created on first use.
 */
public abstract class MenuWrapperFactory {
  public final Context context;
  public SimpleArrayMap<SupportMenuItem, MenuItem> menuItemCache;
  public SimpleArrayMap<SupportSubMenu, SubMenu> subMenuCache;

  public MenuWrapperFactory(Context context) {
    this.context = context;
  }

  public final SubMenu wrapSubMenu(SubMenu subMenu) {
    // Only the internal implementation types are wrapped. Anything else is returned unchanged.
    if (!(subMenu instanceof SupportSubMenu)) {
      return subMenu;
    }
    SupportSubMenu subMenuImpl = (SupportSubMenu) subMenu;
    if (subMenuCache == null) {
      subMenuCache = new SimpleArrayMap<>();
    }
    SubMenu subMenu2;
    subMenu2 = subMenuCache.getOrDefault(subMenuImpl, null);
    // No cached wrapper yet, so one is created and remembered for the next call.
    if (subMenu2 == null) {
      subMenu2 = new SubMenuWrapper(context, subMenuImpl);
      subMenuCache.put(subMenuImpl, subMenu2);
    }
    return subMenu2;
  }

  public final MenuItem wrapMenuItem(MenuItem menuItem) {
    if (!(menuItem instanceof SupportMenuItem)) {
      return menuItem;
    }
    SupportMenuItem menuItemImpl = (SupportMenuItem) menuItem;
    if (menuItemCache == null) {
      menuItemCache = new SimpleArrayMap<>();
    }
    MenuItem menuItem2;
    menuItem2 = menuItemCache.getOrDefault(menuItemImpl, null);
    if (menuItem2 == null) {
      menuItem2 = new MenuItemWrapperICS(context, menuItemImpl);
      menuItemCache.put(menuItemImpl, menuItem2);
    }
    return menuItem2;
  }
}
