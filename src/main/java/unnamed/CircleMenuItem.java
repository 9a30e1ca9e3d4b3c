package unnamed;

/**
 * One entry of a CircleStaticLayout menu; a null title leaves the item's label hidden.
 */
public final class CircleMenuItem {
    public final String title;

    public CircleMenuItem(String title) {
        this.title = title;
    }
}
