// Stand-in for Forge 47 (not served here): only the members the mod and the console host call.
package net.minecraftforge.eventbus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

/** Delivers each posted event to the listeners whose lambda parameter type matches it. */
public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);
    void post(Event event);

    static IEventBus create() {
        List<Object[]> listeners = new ArrayList<>();
        return new IEventBus() {
            @Override public <T extends Event> void addListener(Consumer<T> listener) {
                listeners.add(new Object[] {TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), listener});
            }
            @SuppressWarnings("unchecked")
            @Override public void post(Event event) {
                for (Object[] entry : List.copyOf(listeners)) if (((Class<?>) entry[0]).isInstance(event)) ((Consumer<Event>) entry[1]).accept(event);
            }
        };
    }
}
