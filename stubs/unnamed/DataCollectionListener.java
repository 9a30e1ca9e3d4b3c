/*
 * Stand-in for the listener that hears of data-collection changes (kept by DataCollectionConfig,
 * which nothing in the app builds).
 */
package unnamed;

public interface DataCollectionListener {
}
