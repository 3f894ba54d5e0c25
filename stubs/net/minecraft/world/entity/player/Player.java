// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player: a player with inventory, hands, armour, abilities and open menu.
package net.minecraft.world.entity.player;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory, true, this);
    /** The open menu; the player's own inventory menu when no other is open. */
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private boolean spectator;

    protected Player(Level level) {
        super((EntityType<? extends LivingEntity>) null, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public boolean isSpectator() {
        // Never true here, since nothing sets it.
        return spectator;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.getItem(40);
            case FEET, LEGS, CHEST, HEAD -> inventory.getItem(Inventory.INVENTORY_SIZE + slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.setItem(40, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.setItem(Inventory.INVENTORY_SIZE + slot.getIndex(), stack);
            default -> { }
        }
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        // Position, face and stack are ignored; Minecraft also lets adventure players use items
        // allowed on that block.
        return abilities.mayBuild;
    }

    /** NeoForge's openMenu with extra data for the client menu; only a server player opens one. */
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
    }

    /** Shown only to a client or server player; a plain player shows nothing. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    /** Throws the stack from the player: an item entity at the player's feet (on the server). */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return spawnAtLocation(stack);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

}
