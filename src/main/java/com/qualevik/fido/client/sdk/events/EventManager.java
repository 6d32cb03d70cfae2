package com.qualevik.fido.client.sdk.events;

/** Events ("cancelCurrentOperation") published to the services that are subscribed. */
public final class EventManager {
    private EventManager() {
    }

    public interface Subscriber {
        void onEvent(String type);
    }

    public interface Publisher {
        void register(Subscriber subscriber);

        void unregister(Subscriber subscriber);

        void publish(String type);
    }
}
