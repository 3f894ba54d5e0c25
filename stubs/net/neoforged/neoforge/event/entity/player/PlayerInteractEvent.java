// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.player.PlayerInteractEvent: a player's click with a hand, posted on the game bus before the game handles it.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends Event {
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Direction face;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        this.player = player;
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public Player getEntity() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemStack() {
        return player.getItemInHand(hand);
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getFace() {
        return face;
    }

    public Level getLevel() {
        return player.level();
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    /** Right-click with an item in the air. */
    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            // getPos() is BlockPos.ZERO in this stub; NeoForge's RightClickItem gives the player's
            // block position.
            super(player, hand, BlockPos.ZERO, null);
        }
    }

    /** Right-click with a hand on a block, before the block or the item is used. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        /**
         * Unlike NeoForge's RightClickBlock, this keeps neither the hit result nor the useBlock
         * and useItem switches.
         */
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, hand, pos, hitVec.getDirection());
        }
    }

    /** Right-click with a hand on an entity, before the entity's own interact. */
    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand, target.blockPosition(), null);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }
}
