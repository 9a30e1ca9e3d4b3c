/*
 * When run, sends one event through the owner's service, or logs a failure and drops the event
 * when no service is set.
 */
package unnamed;

public final class EventDispatchRunnable implements Runnable {
    public final EventHandler owner;
    public final Event eventData;
    public final boolean omitData;
    public final ServiceCallback payload;

    public EventDispatchRunnable(EventHandler eventHandler, Event event, boolean omitData, ServiceCallback serviceCallback) {
        this.owner = eventHandler;
        this.eventData = event;
        this.omitData = omitData;
        this.payload = serviceCallback;
    }

    @Override
    public final void run() {
        EventHandler eventHandler = this.owner;
        ServiceCall serviceCall = eventHandler.service;
        // With no service, the event and the callback are discarded and onDispatched is not
        // called.
        if (serviceCall == null) {
            Logger logger = eventHandler.host.logger;
            Preconditions.checkInitialized(logger);
            logger.failureLog.log("Discarding data. Failed to send event to service");
            return;
        }
        Event event = this.eventData;
        // Throws NullPointerException for a null event, before anything is sent.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(event);
        ServiceCallback serviceCallback = null;
        // When omitData is true, the callback is withheld and sendEvent receives null in its
        // place.
        if (!this.omitData) {
            serviceCallback = this.payload;
        }
        eventHandler.sendEvent(serviceCall, serviceCallback, event);
        this.owner.onDispatched();
    }
}
