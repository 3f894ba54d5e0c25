/*
 * Posts the game's entity-interact and living-drops events on the NeoForge bus and reads the
 * horse's banner back through HorseBannerHelper. Only a shift-click with the main hand on a horse
 * attaches, swaps or takes back a banner, and each of those cancels the event. A dying horse adds
 * its banner to the drops and is left without one. The banner also survives a save and load
 * through the horse's NBT.
 */
package com.ixririo.betterbanners.compat.horse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** W5: banners on horses, through the game's entity click and drops events and AbstractHorseMixin's data slot. */
class HorseBannersTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh level, player and
     * bannerless horse.
     */
    private final ServerLevel level = new ServerLevel();
    private final ServerPlayer player = new ServerPlayer(level);
    private final AbstractHorse horse = EntityType.HORSE.create(level);

    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    /**
     * Returns the posted event so the caller can check whether a handler cancelled it.
     */
    private PlayerInteractEvent.EntityInteract click(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    @Test
    void shiftClickingWithABannerAttachesItAndAnotherSwapsItForTheOldOne() {
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_BANNER, 2));
        // Only one banner of the stack of two is attached, and one stays in the hand.
        assertTrue(click(horse, InteractionHand.MAIN_HAND).isCanceled());
        assertTrue(ItemStack.matches(new ItemStack(Items.RED_BANNER), HorseBannerHelper.getHorseBanner(horse)));
        assertEquals(1, player.getMainHandItem().getCount());

        // Slot 0 still holds the remaining red banner, so the blue banner goes into slot 1 to test
        // the swap.
        player.getInventory().selected = 1;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BLUE_BANNER));
        assertTrue(click(horse, InteractionHand.MAIN_HAND).isCanceled());
        assertTrue(ItemStack.matches(new ItemStack(Items.BLUE_BANNER), HorseBannerHelper.getHorseBanner(horse)));
        assertTrue(player.getMainHandItem().isEmpty());
        // The old red banner is returned into the inventory and stacks onto slot 0, which goes
        // from 1 to 2.
        assertTrue(ItemStack.matches(new ItemStack(Items.RED_BANNER, 2), player.getInventory().getItem(0)));
    }

    @Test
    void shiftClickingWithAnEmptyHandTakesTheBannerBack() {
        HorseBannerHelper.setHorseBanner(horse, new ItemStack(Items.RED_BANNER));
        player.setShiftKeyDown(true);
        assertTrue(click(horse, InteractionHand.MAIN_HAND).isCanceled());
        // The banner goes into the empty main hand, and the horse no longer has it.
        assertTrue(ItemStack.matches(new ItemStack(Items.RED_BANNER), player.getMainHandItem()));
        assertTrue(HorseBannerHelper.getHorseBanner(horse).isEmpty());
    }

    @Test
    void aDyingHorseDropsItsBanner() {
        HorseBannerHelper.setHorseBanner(horse, new ItemStack(Items.RED_BANNER));
        List<ItemEntity> drops = new ArrayList<>();
        // The handler adds the banner to this list and clears it from the horse, so it cannot drop
        // twice.
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(horse, drops));
        assertEquals(1, drops.size());
        assertTrue(ItemStack.matches(new ItemStack(Items.RED_BANNER), drops.get(0).getItem()));
        assertTrue(HorseBannerHelper.getHorseBanner(horse).isEmpty());
    }

    @Test
    void theBannerIsSavedAndLoadedWithTheHorse() {
        ItemStack banner = new ItemStack(Items.RED_BANNER);
        banner.set(ModDataComponents.CANVAS_DATA.get(), CanvasData.createEmptyWithColor(1, 0xFF112233));
        HorseBannerHelper.setHorseBanner(horse, banner);
        // The canvas component must come back intact, not just the banner item.
        CompoundTag saved = horse.saveWithoutId(new CompoundTag());

        AbstractHorse loaded = EntityType.HORSE.create(level);
        loaded.load(saved);
        assertTrue(ItemStack.matches(banner, HorseBannerHelper.getHorseBanner(loaded)));

        // Without a banner nothing is written.
        HorseBannerHelper.setHorseBanner(loaded, ItemStack.EMPTY);
        // An empty banner writes no key at all, rather than an empty stack.
        assertFalse(loaded.saveWithoutId(new CompoundTag()).contains("BetterBannersHorseBanner"));
    }

    @Test
    void aPlainClickTheOffHandOrAnotherAnimalChangesNothing() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_BANNER));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BLUE_BANNER));
        // Without shift, even a banner in the main hand leaves the event alone.
        assertFalse(click(horse, InteractionHand.MAIN_HAND).isCanceled());

        player.setShiftKeyDown(true);
        assertFalse(click(horse, InteractionHand.OFF_HAND).isCanceled());
        // Any animal that is not a horse is ignored; empty overrides are enough to construct one.
        Animal sheep = new Animal(null, level) {
            @Override
            protected void defineSynchedData(SynchedEntityData.Builder builder) {
            }

            @Override
            protected void readAdditionalSaveData(CompoundTag tag) {
            }

            @Override
            protected void addAdditionalSaveData(CompoundTag tag) {
            }
        };
        assertFalse(click(sheep, InteractionHand.MAIN_HAND).isCanceled());
        assertTrue(HorseBannerHelper.getHorseBanner(horse).isEmpty());
        // Both stacks keep their single banner, so nothing was taken from either hand.
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(1, player.getOffhandItem().getCount());
    }
}
