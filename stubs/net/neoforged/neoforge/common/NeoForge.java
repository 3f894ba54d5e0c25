// Stands in for NeoForge's NeoForge class: holds the game event bus.
package net.neoforged.neoforge.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** The game bus. Mod-bus events (IModBusEvent) are refused, as in NeoForge. */
    public static final GameBus EVENT_BUS = new GameBus(BusBuilder.builder()
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException(type + " is a mod bus event, not a game bus event");
                }
            })
            .build());

    private NeoForge() {}

    /** The real bus, keeping a record of the objects and classes registered on it, for tests and the example to read back. */
    public static final class GameBus implements IEventBus {
        private final IEventBus bus;
        /**
         * NeoForge's EVENT_BUS is a plain IEventBus with no such record, so this list and
         * registered() exist only here.
         */
        private final List<Object> registered = new CopyOnWriteArrayList<>();

        GameBus(IEventBus bus) { this.bus = bus; }

        /** What register(Object) was given, in order, each once. */
        public List<Object> registered() { return List.copyOf(registered); }

        @Override public void register(Object target) {
            bus.register(target);
            if (!registered.contains(target)) registered.add(target);
        }
        @Override public void unregister(Object target) { bus.unregister(target); registered.remove(target); }
        @Override public <T extends Event> void addListener(Consumer<T> l) { bus.addListener(l); }
        @Override public <T extends Event> void addListener(Class<T> t, Consumer<T> l) { bus.addListener(t, l); }
        @Override public <T extends Event> void addListener(EventPriority p, Consumer<T> l) { bus.addListener(p, l); }
        @Override public <T extends Event> void addListener(EventPriority p, Class<T> t, Consumer<T> l) { bus.addListener(p, t, l); }
        @Override public <T extends Event> void addListener(EventPriority p, boolean c, Consumer<T> l) { bus.addListener(p, c, l); }
        @Override public <T extends Event> void addListener(EventPriority p, boolean c, Class<T> t, Consumer<T> l) { bus.addListener(p, c, t, l); }
        @Override public <T extends Event> void addListener(boolean c, Consumer<T> l) { bus.addListener(c, l); }
        @Override public <T extends Event> void addListener(boolean c, Class<T> t, Consumer<T> l) { bus.addListener(c, t, l); }
        @Override public <T extends Event> T post(T event) { return bus.post(event); }
        @Override public <T extends Event> T post(EventPriority p, T event) { return bus.post(p, event); }
        @Override public void start() { bus.start(); }
    }
}
