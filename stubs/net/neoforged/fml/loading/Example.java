// Stands in for the game's start: boots the mods through the stand-in loader, as the client does, and prints what they registered.
package net.neoforged.fml.loading;

import com.mojang.brigadier.tree.CommandNode;
import io.netty.buffer.Unpooled;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Run with the mixin agent attached ({@code -javaagent:target/betterbanners-<version>-agent.jar}); the
 * README gives the command. Prints the mods' registry entries, menus with their screens, payloads,
 * renderers and layers that are not the game's own, item renderers and decorations, client commands
 * and game-bus listeners.
 */
public final class Example {
    private static final List<String> MODS = ModsToml.values("mods", "modId");

    private Example() {}

    public static void main(String[] args) {
        ModLoader.boot(Dist.CLIENT);
        System.out.println("Booted " + MODS + " for the client; mixin configs " + MixinAgent.configs());
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            printRegistry(registry);
        }

        System.out.println("menus and their screens:");
        Inventory inventory = new ServerPlayer(new ServerLevel()).getInventory();
        for (MenuType<?> type : BuiltInRegistries.MENU) {
            if (ours(BuiltInRegistries.MENU.getKey(type).getNamespace())) {
                System.out.println("  " + BuiltInRegistries.MENU.getKey(type) + " -> " + screen(type, inventory));
            }
        }
        System.out.println("creative tabs:");
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            if (!ours(BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab).getNamespace())) continue;
            List<String> items = new ArrayList<>();
            for (ItemStack stack : tab.getDisplayItems()) items.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            System.out.println("  " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + ": " + items);
        }
        System.out.println("payloads:");
        new TreeMap<>(Map.copyOf(PayloadRegistrar.REGISTERED).entrySet().stream().collect(
                java.util.stream.Collectors.toMap(e -> e.getKey().id().toString(), e -> e.getValue().toServer())))
                .forEach((id, toServer) -> System.out.println("  " + id + (toServer ? " (to the server)" : " (to the client)")));

        Minecraft minecraft = Minecraft.getInstance();
        System.out.println("block entity renderers:");
        minecraft.getBlockEntityRenderDispatcher().getRenderers().forEach((type, renderer) -> {
            if (notGames(renderer)) System.out.println("  " + name(type, BuiltInRegistries.BLOCK_ENTITY_TYPE, BlockEntityType.class) + " -> " + simple(renderer));
        });
        System.out.println("entity renderers and layers:");
        Map<String, String> entities = new TreeMap<>();
        minecraft.getEntityRenderDispatcher().getRenderers().forEach((type, renderer) ->
                describe(name(type, BuiltInRegistries.ENTITY_TYPE, EntityType.class), renderer, entities));
        minecraft.getEntityRenderDispatcher().getSkinMap().forEach((skin, renderer) ->
                describe("player (" + skin + ")", renderer, entities));
        entities.forEach((name, line) -> System.out.println("  " + name + " -> " + line));
        System.out.println("item renderers and decorations:");
        for (Item item : BuiltInRegistries.ITEM) {
            IClientItemExtensions extensions = IClientItemExtensions.of(new ItemStack(item));
            if (extensions != IClientItemExtensions.DEFAULT && extensions.getCustomRenderer() != null) {
                System.out.println("  " + BuiltInRegistries.ITEM.getKey(item) + " drawn by " + simple(extensions.getCustomRenderer()));
            }
            int decorators = RegisterItemDecorationsEvent.getDecorators(item).size();
            if (decorators > 0) System.out.println("  " + BuiltInRegistries.ITEM.getKey(item) + " decorated by " + decorators + " decorator(s)");
        }
        System.out.println("client commands:");
        for (CommandNode<?> node : ClientCommandHandler.getDispatcher().getRoot().getChildren()) {
            printCommands("/" + node.getName(), node);
        }
        System.out.println("game-bus listeners:");
        for (Object listener : NeoForge.EVENT_BUS.registered()) {
            System.out.println("  " + (listener instanceof Class<?> type ? type.getName() : "instance of " + listener.getClass().getName()));
        }
    }

    private static boolean ours(String namespace) {
        return MODS.contains(namespace);
    }

    private static <T> void printRegistry(Registry<T> registry) {
        List<String> ids = new ArrayList<>();
        for (T value : registry) {
            if (ours(registry.getKey(value).getNamespace())) ids.add(registry.getKey(value).toString());
        }
        System.out.println(registry.key().location().getPath() + " (" + ids.size() + "): " + String.join(", ", ids));
    }

    @SuppressWarnings("unchecked")
    private static <M extends AbstractContainerMenu> String screen(MenuType<M> type, Inventory inventory) {
        MenuScreens.ScreenConstructor<M, ?> constructor = MenuScreens.getConstructor(type);
        if (constructor == null) return "no screen";
        // The client makes the menu from the server's data (here, a position with no block) and opens its screen.
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer());
        data.writeBlockPos(BlockPos.ZERO);
        return simple(constructor.create(type.create(0, inventory, data), inventory, Component.literal("")));
    }

    private static void describe(String name, EntityRenderer<?> renderer, Map<String, String> out) {
        List<String> layers = new ArrayList<>();
        if (renderer instanceof LivingEntityRenderer<?, ?> living) {
            living.getLayers().stream().filter(Example::notGames).forEach(layer -> layers.add(simple(layer)));
        }
        if (notGames(renderer) || !layers.isEmpty()) out.put(name, simple(renderer) + (layers.isEmpty() ? "" : ", layers " + layers));
    }

    private static void printCommands(String line, CommandNode<?> node) {
        if (node.getCommand() != null) System.out.println("  " + line);
        for (CommandNode<?> child : node.getChildren()) {
            printCommands(line + " " + (child.getType() == null ? child.getName() : "<" + child.getName() + ">"), child);
        }
    }

    /** A registry id, else the game's constant naming it (vanilla types the stand-in doesn't register). */
    private static <T> String name(T value, Registry<T> registry, Class<?> holder) {
        if (registry.getKey(value) != null) return registry.getKey(value).toString();
        for (Field field : holder.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) == value) return "minecraft:" + field.getName().toLowerCase();
            } catch (IllegalAccessException ignored) {
                // public fields only
            }
        }
        return String.valueOf(value);
    }

    private static boolean notGames(Object object) {
        return !object.getClass().getName().startsWith("net.minecraft.");
    }

    private static String simple(Object object) {
        return object.getClass().getName();
    }
}
