/*
 * Wraps support menu items and submenus for callers that take framework menu types, and caches
 * each wrapper by its source object. Repeated calls for the same item return the same wrapper.
 * Anything that isn't a support type is returned unchanged and not cached.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.SubMenuWrapper;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

public abstract class MenuWrapperFactory {
  public final Context context;
  /**
   * Both caches stay null until the first support object of their kind is wrapped.
   */
  public SimpleArrayMap<SupportMenuItem, MenuItem> menuItemCache;
  public SimpleArrayMap<SupportSubMenu, SubMenu> subMenuCache;

  public MenuWrapperFactory(Context context) {
    this.context = context;
  }

  public final SubMenu wrapSubMenu(SubMenu subMenu) {
    if (!(subMenu instanceof SupportSubMenu)) {
      return subMenu;
    }
    SupportSubMenu subMenuImpl = (SupportSubMenu) subMenu;
    if (subMenuCache == null) {
      subMenuCache = new SimpleArrayMap<>();
    }
    // A missing key and a stored null both give null here, and both lead to a new wrapper that is
    // then cached.
    SubMenu wrappedSubMenu = subMenuCache.getOrDefault(subMenuImpl, null);
    if (wrappedSubMenu == null) {
      wrappedSubMenu = new SubMenuWrapper(context, subMenuImpl);
      subMenuCache.put(subMenuImpl, wrappedSubMenu);
    }
    return wrappedSubMenu;
  }

  public final MenuItem wrapMenuItem(MenuItem menuItem) {
    // Plain framework items need no wrapper and go back to the caller as they are.
    if (!(menuItem instanceof SupportMenuItem)) {
      return menuItem;
    }
    SupportMenuItem menuItemImpl = (SupportMenuItem) menuItem;
    if (menuItemCache == null) {
      menuItemCache = new SimpleArrayMap<>();
    }
    MenuItem wrappedMenuItem = menuItemCache.getOrDefault(menuItemImpl, null);
    if (wrappedMenuItem == null) {
      wrappedMenuItem = new MenuItemWrapperICS(context, menuItemImpl);
      menuItemCache.put(menuItemImpl, wrappedMenuItem);
    }
    return wrappedMenuItem;
  }
}
