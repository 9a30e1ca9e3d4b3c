package unnamed;

/**
 * Before M no notification policy access exists to ask for: this stands where NotificationHandler
 * stands from M on and holds nothing.
 */
public final class NotificationHelper {
}
