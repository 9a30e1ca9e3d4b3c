/*
 * Abstract type whose subclasses must supply a name, a timestamp and a version.
 */
package unnamed;

public abstract class SessionRecord {

  public abstract String getName();

  public abstract long getTimestamp();

  public abstract int getVersion();
}
