// Stand-in for NeoForge's event bus: a listener's event type is read from the listener with typetools.
package net.neoforged.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> consumer) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), (Consumer<Event>) listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        // Listeners run in registration order with no priority or cancellation handling, unlike
        // NeoForge.
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.type().isInstance(event)) listener.consumer().accept(event);
        }
        return event;
    }
}
