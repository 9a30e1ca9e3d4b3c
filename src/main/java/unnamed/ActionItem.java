package unnamed;

/**
 * One row of the popup action list: the action id, its icon and its shown name.
 */
public final class ActionItem {
    public final int id;
    public final int iconResId;
    public final String name;

    public ActionItem(int id, int iconResId, String name) {
        this.id = id;
        this.iconResId = iconResId;
        this.name = name;
    }
}
