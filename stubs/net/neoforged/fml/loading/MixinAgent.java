// Stands in for the launcher's Mixin boot (as ModLauncher's or Fabric's): a java agent that applies the mods' mixins.
package net.neoforged.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Start the JVM with {@code -javaagent:target/betterbanners-<version>-agent.jar}. Mixin is booted with
 * the configs that {@code META-INF/neoforge.mods.toml} names ({@code [[mixins]] config = "..."}), and
 * every class defined afterwards goes through {@link IMixinTransformer#transformClassBytes}.
 */
public final class MixinAgent {
    private static final Logger LOG = LoggerFactory.getLogger("MixinAgent");

    /** Never passed to Mixin: the JDK, Mixin and ASM themselves, this loader, and the libraries. */
    private static final String[] SKIPPED = {
            "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
            "net/neoforged/fml/loading/", "net/neoforged/bus/", "org/slf4j/", "com/google/", "org/junit/",
            "org/opentest4j/", "org/apiguardian/", "org/apache/maven/", "io/netty/", "org/lwjgl/", "org/joml/",
    };

    /** Not a class file: what a refused class is defined from. */
    private static final byte[] REFUSED = {0, 0, 0, 0};

    private static IMixinTransformer transformer;
    private static final List<String> configs = new ArrayList<>();
    private static final List<String> failures = new ArrayList<>();

    private MixinAgent() {}

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        // The event bus logs through log4j-api, which finds no implementation here: its plain console
        // logger, without the "could not find a logging implementation" complaint.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        MixinBootstrap.init();
        // Both sides run in one process, as in a client with its integrated server: client mixins apply.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        configs.addAll(ModsToml.values("mixins", "config"));
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        // As the loaders do: nothing applies until the environment reaches the DEFAULT phase.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        if (StandInMixinService.transformerFactory == null) {
            throw new IllegalStateException("Mixin offered no transformer factory to the stand-in service");
        }
        transformer = StandInMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new Transformer());
        LOG.info("Mixin booted for the {} side with {}", MixinEnvironment.getDefaultEnvironment().getSide(), configs);
    }

    /** True once premain has run in this JVM. */
    public static boolean isActive() {
        return transformer != null;
    }

    /** The mixin configs in use. */
    public static List<String> configs() {
        return List.copyOf(configs);
    }

    /**
     * Loads (without initialising) every class that a mixin targets, so that each mixin is applied now,
     * then throws if Mixin reported any failure.
     */
    public static synchronized void auditAndCheck() {
        if (!isActive()) {
            throw new IllegalStateException("The mixin agent is not attached: start the JVM with "
                    + "-javaagent:target/betterbanners-<version>-agent.jar");
        }
        transformer.audit(MixinEnvironment.getCurrentEnvironment());
        if (!failures.isEmpty()) {
            throw new IllegalStateException("Mixin failed:\n  " + String.join("\n  ", failures));
        }
    }

    static synchronized void recordFailure(String message) {
        failures.add(message);
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null || redefined != null) return null;
            for (String prefix : SKIPPED) {
                if (className.startsWith(prefix)) return null;
            }
            try {
                byte[] out = transformer.transformClassBytes(className.replace('/', '.'), className.replace('/', '.'), bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // The JVM drops exceptions thrown here and would define the class unchanged. Instead the
                // failure is kept for boot to report, and the class is refused: its definition fails with
                // a ClassFormatError, as a mixin class loaded directly, or a failed target, must not load.
                recordFailure("Mixin refused " + className + ": " + t);
                LOG.error("Mixin refused {}", className, t);
                return REFUSED;
            }
        }
    }
}
