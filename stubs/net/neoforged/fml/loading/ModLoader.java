// Stands in for FML's mod loading: finds the @Mod class, constructs it with its mod bus, registers @EventBusSubscriber classes, fires the loading events.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * {@link #boot(Dist)} does the loader's part once per JVM: it checks that every mixin applied, constructs
 * each mod's {@code @Mod} class with a mod bus, registers the {@code @EventBusSubscriber} classes for the
 * running side, then fires the loading events.
 */
public final class ModLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private static Dist booted;
    private static final Map<String, Object> mods = new LinkedHashMap<>();
    private static final Map<String, IEventBus> modBuses = new LinkedHashMap<>();

    private ModLoader() {}

    /** Boots the mods for {@code side}; a second call for the same side does nothing. */
    public static synchronized void boot(Dist side) {
        if (booted != null) {
            if (booted != side) throw new IllegalStateException("Already booted for " + booted);
            return;
        }
        MixinAgent.auditAndCheck();
        for (URL descriptor : ModsToml.files()) {
            List<String> modIds = ModsToml.values(descriptor, "mods", "modId");
            List<ClassNode> classes = scan(descriptor);
            for (String modId : modIds) {
                IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                modBuses.put(modId, modBus);
                mods.put(modId, construct(modId, classes, modBus, side));
                registerSubscribers(modId, classes, modBus, side);
            }
        }
        booted = side;
        fireLoadingEvents(side);
    }

    /**
     * The loader's events, in its order: on each mod bus, RegisterEvent for each registry (the
     * DeferredRegisters fill and their holders bind), FMLCommonSetupEvent, RegisterPayloadHandlersEvent;
     * for the client, FMLClientSetupEvent, RegisterMenuScreensEvent, EntityRenderersEvent.RegisterLayerDefinitions,
     * RegisterRenderers and AddLayers, RegisterClientExtensionsEvent, RegisterItemDecorationsEvent, then
     * RegisterClientCommandsEvent on the game bus; then ServerStartingEvent. What the events are given is
     * kept where the game keeps it (the registries, MenuScreens, Minecraft's model set and dispatchers,
     * the extension and decoration maps, ClientCommandHandler, PayloadRegistrar).
     */
    private static void fireLoadingEvents(Dist side) {
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            postToMods(() -> new RegisterEvent(registry));
        }
        postToMods(FMLCommonSetupEvent::new);
        postToMods(RegisterPayloadHandlersEvent::new);
        if (side == Dist.CLIENT) {
            postToMods(FMLClientSetupEvent::new);
            postToMods(RegisterMenuScreensEvent::new);
            postToMods(EntityRenderersEvent.RegisterLayerDefinitions::new);
            postToMods(EntityRenderersEvent.RegisterRenderers::new);
            postToMods(EntityRenderersEvent.AddLayers::new);
            postToMods(RegisterClientExtensionsEvent::new);
            postToMods(RegisterItemDecorationsEvent::new);
            // Posted once here at boot, whereas NeoForge posts it again whenever the client
            // rebuilds its command tree after joining a server.
            NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(ClientCommandHandler.getDispatcher()));
        }
        // Posted once at boot on the game bus without a server, whereas NeoForge posts it each
        // time a server starts.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
    }

    /** A fresh event on each mod bus, in mod order. */
    private static void postToMods(Supplier<? extends Event> event) {
        for (IEventBus modBus : modBuses.values()) {
            modBus.post(event.get());
        }
    }

    /** The constructed {@code @Mod} instance for {@code modId}, or null. */
    public static synchronized Object mod(String modId) {
        return mods.get(modId);
    }

    /** The mod bus of {@code modId}, or null. */
    public static synchronized IEventBus modBus(String modId) {
        return modBuses.get(modId);
    }

    private static Object construct(String modId, List<ClassNode> classes, IEventBus modBus, Dist side) {
        for (ClassNode node : classes) {
            AnnotationNode mod = annotation(node, MOD);
            if (mod == null || !modId.equals(value(mod, "value"))) continue;
            Class<?> type = load(node);
            try {
                for (Constructor<?> constructor : type.getConstructors()) {
                    Class<?>[] params = constructor.getParameterTypes();
                    Object[] args = new Object[params.length];
                    boolean fits = true;
                    // Only IEventBus and Dist parameters are filled, in any order; a ModContainer
                    // parameter, which FML also supplies, makes the constructor unusable here.
                    for (int i = 0; i < params.length; i++) {
                        if (params[i] == IEventBus.class) args[i] = modBus;
                        else if (params[i] == Dist.class) args[i] = side;
                        else fits = false;
                    }
                    if (fits) return constructor.newInstance(args);
                }
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct " + type, e);
            }
            throw new IllegalStateException(type + " has no public constructor taking (IEventBus) or (IEventBus, Dist)");
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
    }

    /**
     * Each static @SubscribeEvent method goes to the bus of its event: IModBusEvent events to the mod
     * bus, the rest to the game bus (the 1.21.1 loader's default bus, BOTH). A class whose listeners all
     * go to one bus is registered on it whole, as the mod registers its own handler classes.
     */
    @SuppressWarnings("unchecked")
    private static void registerSubscribers(String modId, List<ClassNode> classes, IEventBus modBus, Dist side) {
        for (ClassNode node : classes) {
            AnnotationNode subscriber = annotation(node, SUBSCRIBER);
            if (subscriber == null) continue;
            Object owner = value(subscriber, "modid");
            if (owner != null && !"".equals(owner) && !modId.equals(owner)) continue;
            if (!sides(subscriber).contains(side.name())) continue;
            Class<?> type = load(node);
            List<Method> listeners = new ArrayList<>();
            int modEvents = 0;
            for (Method method : type.getDeclaredMethods()) {
                if (method.getAnnotation(SubscribeEvent.class) == null) continue;
                Class<?>[] params = method.getParameterTypes();
                if (!Modifier.isStatic(method.getModifiers()) || params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalStateException(method + ": an @EventBusSubscriber listener is static and takes one event");
                }
                listeners.add(method);
                if (IModBusEvent.class.isAssignableFrom(params[0])) modEvents++;
            }
            if (listeners.isEmpty()) continue;
            if (modEvents == 0) {
                NeoForge.EVENT_BUS.register(type);
                continue;
            }
            if (modEvents == listeners.size()) {
                modBus.register(type);
                continue;
            }
            for (Method method : listeners) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
                IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
                method.setAccessible(true);
                bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
                    try {
                        method.invoke(null, event);
                    } catch (InvocationTargetException e) {
                        throw rethrow(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }
    }

    /** The sides named by @EventBusSubscriber's value, both when absent. */
    private static List<String> sides(AnnotationNode subscriber) {
        Object value = value(subscriber, "value");
        List<String> sides = new ArrayList<>();
        if (value == null) {
            for (Dist dist : Dist.values()) sides.add(dist.name());
        } else {
            for (Object entry : (List<?>) value) sides.add(((String[]) entry)[1]);
        }
        return sides;
    }

    private static AnnotationNode annotation(ClassNode node, String desc) {
        if (node.visibleAnnotations == null) return null;
        for (AnnotationNode annotation : node.visibleAnnotations) {
            if (annotation.desc.equals(desc)) return annotation;
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String name) {
        if (annotation.values == null) return null;
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
        }
        return null;
    }

    private static Class<?> load(ClassNode node) {
        try {
            return Class.forName(Type.getObjectType(node.name).getClassName(), true, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The @Mod and @EventBusSubscriber classes of the mod file holding {@code descriptor}, found by
     * reading class files: nothing is loaded while scanning, mixin classes included.
     */
    private static List<ClassNode> scan(URL descriptor) {
        List<ClassNode> classes = new ArrayList<>();
        try {
            if ("jar".equals(descriptor.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) descriptor.openConnection()).getJarFile()) {
                    for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                        if (!entry.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            keep(classes, read(in.readAllBytes()));
                        }
                    }
                }
            } else {
                Path root = Paths.get(descriptor.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        keep(classes, read(Files.readAllBytes(file)));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }

    private static void keep(List<ClassNode> classes, ClassNode node) {
        if (annotation(node, MOD) != null || annotation(node, SUBSCRIBER) != null) classes.add(node);
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return node;
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException e) return e;
        if (t instanceof Error e) throw e;
        return new IllegalStateException(t);
    }
}
