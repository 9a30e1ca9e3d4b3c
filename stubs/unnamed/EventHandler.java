/*
 * Stand-in for the analytics library's event sender (used by EventDispatchRunnable, which nothing
 * in the app runs): the bound service, or null while none is bound, and its host.
 */
package unnamed;

public abstract class EventHandler {
    public ServiceCall service;
    public final Preconditions host;

    public EventHandler(Preconditions host) {
        this.host = host;
    }

    public abstract void sendEvent(ServiceCall service, ServiceCallback callback, Event event);

    public abstract void onDispatched();
}
