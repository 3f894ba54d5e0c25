/*
 * Boots the mod once for the class, then checks what the boot left behind: the mod's entries in
 * each built-in registry, its network payload ids, the creative tab's contents in order, the
 * handlers on the game bus, and the client side's screens, renderers, render layers, item
 * decorators and command. The helpers ids and set turn registry contents and expected names into
 * sorted sets, so only membership is compared. The helper screen opens a menu the way a client
 * would and asks for the screen bound to its type. Both tests rely on the registration done in
 * boot.
 */
package com.ixririo.betterbanners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.client.ClientEvents;
import com.ixririo.betterbanners.client.CustomBannerBlockEntityRenderer;
import com.ixririo.betterbanners.client.CustomBannerModel;
import com.ixririo.betterbanners.client.CustomPaintingRenderer;
import com.ixririo.betterbanners.client.CustomShieldRenderer;
import com.ixririo.betterbanners.client.HorseBannerLayer;
import com.ixririo.betterbanners.client.PlayerCurioBannerLayer;
import com.ixririo.betterbanners.compat.elytra.ElytraWashHandler;
import com.ixririo.betterbanners.compat.horse.HorseBannerInteractHandler;
import com.ixririo.betterbanners.gui.CustomLoomScreen;
import com.ixririo.betterbanners.gui.EnhancedLoomScreen;
import com.ixririo.betterbanners.gui.ImagineLoomScreen;
import com.ixririo.betterbanners.gui.PatternProviderScreen;
import com.ixririo.betterbanners.init.ModCreativeTabs;
import com.ixririo.betterbanners.init.ModEntities;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.item.BannerEquipHandler;
import com.ixririo.betterbanners.mixin.accessor.HorseModelAccessor;
import com.ixririo.betterbanners.world.BannerInteractionEvents;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HorseModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** S1: the loader constructs BetterBanners and every registration lands. */
class StartTest {
    /**
     * TestRegistries.register is synchronized and returns early once its flag item is set, so
     * other test classes that call it in the same run do not boot the loader a second time.
     */
    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    /**
     * Keeps only entries whose key namespace is the mod id and collects their paths. This drops
     * vanilla entries and the supplementaries flag_red item that boot adds. The TreeSet makes the
     * equality checks below independent of registration order.
     */
    private static <T> Set<String> ids(Registry<T> registry) {
        Set<String> ids = new TreeSet<>();
        for (T value : registry) {
            if (registry.getKey(value).getNamespace().equals(BetterBanners.MODID)) ids.add(registry.getKey(value).getPath());
        }
        return ids;
    }

    /**
     * Builds the expected side of those comparisons. Duplicates collapse, and because List.of is
     * used, a null id would throw.
     */
    private static Set<String> set(String... ids) {
        return new TreeSet<>(List.of(ids));
    }

    /**
     * Creates the menu with container id 1 from a buffer that holds only BlockPos.ZERO. It then
     * looks up the screen constructor registered for that menu type and builds the screen with a
     * fixed title. The returned screen's class shows which screen the loader bound to the type.
     */
    private static <M extends AbstractContainerMenu> Screen screen(MenuType<M> type, Inventory inventory) {
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer());
        data.writeBlockPos(BlockPos.ZERO);
        M menu = type.create(1, inventory, data);
        return MenuScreens.getConstructor(type).create(menu, inventory, Component.literal("loom"));
    }

    @Test
    void everyRegistryEntryLandsWithItsId() {
        // The four loom ids appear in the block, block entity and menu registries, and as block
        // items among the items. They are kept in one space-separated string and split where
        // needed.
        String looms = "enhanced_loom imagine_loom pattern_provider custom_loom";
        assertEquals(set("banner_resolution", "canvas_data", "pattern_data", "banner_cut", "back_canvas_data", "triptych_data"),
                ids(BuiltInRegistries.DATA_COMPONENT_TYPE));
        assertEquals(set(looms.split(" ")), ids(BuiltInRegistries.BLOCK));
        assertEquals(set((looms + " empty_pattern custom_pattern custom_painting").split(" ")), ids(BuiltInRegistries.ITEM));
        assertEquals(set("custom_painting"), ids(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(set(looms.split(" ")), ids(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(set(looms.split(" ")), ids(BuiltInRegistries.MENU));
        assertEquals(set("betterbanners_tab"), ids(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals(set("banner_upgrade", "pattern_upgrade", "shield_canvas", "elytra_canvas", "triptych"),
                ids(BuiltInRegistries.RECIPE_SERIALIZER));

        // Payload types are not in a built-in registry, so they are read from the keys of the
        // registrar's REGISTERED map and filtered by namespace, the same way ids does.
        Set<String> payloads = new TreeSet<>();
        for (CustomPacketPayload.Type<?> type : PayloadRegistrar.REGISTERED.keySet()) {
            if (type.id().getNamespace().equals(BetterBanners.MODID)) payloads.add(type.id().getPath());
        }
        assertEquals(set("update_canvas", "update_pattern", "select_banner_cut", "sync_banner_canvas", "remove_banner_canvas"), payloads);

        // Compared as a list, not a set: the tab must show the four looms first, in this order,
        // then the empty pattern, the custom pattern and the custom painting.
        List<Item> tab = new ArrayList<>();
        for (ItemStack stack : ModCreativeTabs.BETTER_BANNERS_TAB.get().getDisplayItems()) tab.add(stack.getItem());
        assertEquals(List.of(ModItems.ENHANCED_LOOM_ITEM.get(), ModItems.IMAGINE_LOOM_ITEM.get(), ModItems.PATTERN_PROVIDER_ITEM.get(),
                ModItems.CUSTOM_LOOM_ITEM.get(), ModItems.EMPTY_PATTERN.get(), ModItems.CUSTOM_PATTERN.get(),
                ModItems.CUSTOM_PAINTING.get()), tab);
    }

    @Test
    void listenersScreensRenderersLayersAndTheCommandAreRegistered() {
        // Holds only if the accessor interface was mixed into HorseModel when the class loaded.
        assertTrue(HorseModelAccessor.class.isAssignableFrom(HorseModel.class));

        // The game bus lists both objects and classes. The mod instance stands for its instance
        // handlers, and each handler class stands for its static handlers.
        List<Object> gameBus = NeoForge.EVENT_BUS.registered();
        for (Object listener : List.of(ModLoader.mod(BetterBanners.MODID), HorseBannerInteractHandler.class, ElytraWashHandler.class,
                BannerInteractionEvents.class, BannerEquipHandler.class, ClientEvents.class)) {
            assertTrue(gameBus.contains(listener), listener + " listens on the game bus");
        }
        // ModLoader.mod returns the instance the loader constructed, and ClientModEvents must not
        // be on the game bus.
        assertInstanceOf(BetterBanners.class, ModLoader.mod(BetterBanners.MODID));
        assertFalse(gameBus.contains(BetterBanners.ClientModEvents.class));

        // A server player in a fresh level supplies the inventory that every menu below is built
        // with.
        Inventory inventory = new ServerPlayer(new ServerLevel()).getInventory();
        assertInstanceOf(EnhancedLoomScreen.class, screen(ModMenuTypes.ENHANCED_LOOM_MENU.get(), inventory));
        assertInstanceOf(ImagineLoomScreen.class, screen(ModMenuTypes.IMAGINE_LOOM_MENU.get(), inventory));
        assertInstanceOf(PatternProviderScreen.class, screen(ModMenuTypes.PATTERN_PROVIDER_MENU.get(), inventory));
        assertInstanceOf(CustomLoomScreen.class, screen(ModMenuTypes.CUSTOM_LOOM_MENU.get(), inventory));

        Minecraft mc = Minecraft.getInstance();
        // bakeLayer returns a model only if the custom banner layer definition was registered.
        assertNotNull(mc.getEntityModels().bakeLayer(CustomBannerModel.CUSTOM_BANNER_LAYER));
        // The block entity of a plain white banner must resolve to the mod's banner renderer.
        assertInstanceOf(CustomBannerBlockEntityRenderer.class, mc.getBlockEntityRenderDispatcher()
                .getRenderer(new BannerBlockEntity(BlockPos.ZERO, Blocks.WHITE_BANNER.defaultBlockState())));
        assertInstanceOf(CustomPaintingRenderer.class, mc.getEntityRenderDispatcher().getRenderer(ModEntities.CUSTOM_PAINTING.get()));
        // Each horse-like renderer must have exactly one HorseBannerLayer. A count of zero means
        // the layer was not added, and a count of two means it was added twice.
        for (EntityType<?> type : List.of(EntityType.HORSE, EntityType.DONKEY, EntityType.MULE, EntityType.SKELETON_HORSE,
                EntityType.ZOMBIE_HORSE, EntityType.LLAMA, EntityType.TRADER_LLAMA)) {
            List<? extends RenderLayer<?, ?>> layers = ((LivingEntityRenderer<?, ?>) mc.getEntityRenderDispatcher().getRenderer(type)).getLayers();
            assertEquals(1, layers.stream().filter(HorseBannerLayer.class::isInstance).count(), type.toString());
        }
        // Every player renderer in the skin map, not just one, must carry exactly one curio banner
        // layer.
        for (PlayerRenderer renderer : mc.getEntityRenderDispatcher().getSkinMap().values()) {
            assertEquals(1, renderer.getLayers().stream().filter(PlayerCurioBannerLayer.class::isInstance).count());
        }
        // The shield's client item extension must supply the mod's shield renderer.
        assertInstanceOf(CustomShieldRenderer.class, IClientItemExtensions.of(new ItemStack(Items.SHIELD)).getCustomRenderer());
        // The custom pattern and the custom painting each get one decorator, and
        // ItemDecorationsTest draws through these.
        assertEquals(1, RegisterItemDecorationsEvent.getDecorators(ModItems.CUSTOM_PATTERN.get()).size());
        assertEquals(1, RegisterItemDecorationsEvent.getDecorators(ModItems.CUSTOM_PAINTING.get()).size());

        // The client command tree must have a root child named betterbanners, the literal that
        // ClientEventsTest executes.
        assertTrue(ClientCommandHandler.getDispatcher().getRoot().getChildren().stream()
                .anyMatch(node -> node.getName().equals("betterbanners")));
    }
}
