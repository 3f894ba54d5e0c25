/*
 * An item that hangs a painting entity on the side of a block, sized from the canvas data the
 * stack carries. useOn rejects floors, ceilings and spots the player may not edit. It then turns
 * the canvas into a width and height in blocks, builds the entity one block out from the clicked
 * face, and adds it on the server only if it fits. The tooltip shows the canvas pixel size and
 * whether it glows.
 */
package com.ixririo.betterbanners.item;

import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.entity.CustomPaintingEntity;
import com.ixririo.betterbanners.init.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

public class CustomPaintingItem extends Item {

    public CustomPaintingItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos clickedPos = context.getClickedPos();
        Direction face = context.getClickedFace();
        BlockPos placePos = clickedPos.relative(face);
        Player player = context.getPlayer();
        ItemStack held = context.getItemInHand();
        Level level = context.getLevel();

        // Vertical faces are refused even when there is no player; mayPlace repeats this check for
        // the player case.
        if (face.getAxis().isVertical()) return InteractionResult.FAIL;
        // With a null player the permission check is skipped entirely.
        if (player != null && !mayPlace(player, face, held, placePos)) return InteractionResult.FAIL;

        // Null when the stack has no canvas; the painting then stays 1x1 and the null canvas is
        // passed on to the entity.
        CanvasData canvas = held.get(ModDataComponents.CANVAS_DATA.get());

        // Painting size in blocks, from resolution tier or pixel dimensions
        int blocksW = 1, blocksH = 1;
        if (canvas != null) {
            int tier = canvas.resolutionTier();
            // Each branch matches either a tier code or exact pixel dimensions, at 32 pixels per
            // block; a 96x64 canvas gives 3x2 whatever its tier. Earlier branches win, so tier 102
            // on a 64x64 canvas gives 2x1. Any unlisted size, such as 32x32 or 48x48, stays 1x1.
            if      (tier == 102 || (canvas.width()==64  && canvas.height()==32 )) { blocksW=2; blocksH=1; }
            else if (tier == 103 || (canvas.width()==32  && canvas.height()==64 )) { blocksW=1; blocksH=2; }
            else if (tier == 104 || (canvas.width()==64  && canvas.height()==64 )) { blocksW=2; blocksH=2; }
            else if (tier == 105 || (canvas.width()==96  && canvas.height()==64 )) { blocksW=3; blocksH=2; }
            else if (tier == 106 || (canvas.width()==96  && canvas.height()==96 )) { blocksW=3; blocksH=3; }
            else if (tier == 107 || (canvas.width()==128 && canvas.height()==64 )) { blocksW=4; blocksH=2; }
            else if (tier == 108 || (canvas.width()==128 && canvas.height()==96 )) { blocksW=4; blocksH=3; }
            else if (tier == 109 || (canvas.width()==128 && canvas.height()==128)) { blocksW=4; blocksH=4; }
        }

        CustomPaintingEntity painting = new CustomPaintingEntity(level, placePos, face,
                blocksW, blocksH, canvas);

        // When the painting does not fit, CONSUME is returned and the stack is left untouched.
        if (painting.survives()) {
            if (!level.isClientSide()) {
                painting.playPlacementSound();
                level.gameEvent(player, GameEvent.ENTITY_PLACE, painting.position());
                level.addFreshEntity(painting);
            }
            // The stack shrinks on both sides so the client's count updates at once, while only
            // the server adds the entity.
            held.shrink(1);
            return InteractionResult.sidedSuccess(level.isClientSide());
        }

        return InteractionResult.CONSUME;
    }

    /**
     * Returns false for vertical faces or where the player may not use the item at pos.
     */
    protected boolean mayPlace(Player player, Direction face, ItemStack stack, BlockPos pos) {
        return !face.getAxis().isVertical()
                && player.mayUseItemAt(pos, face, stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        CanvasData data = stack.get(ModDataComponents.CANVAS_DATA.get());
        if (data != null) {
            // The § codes colour the line, grey label then gold size, e.g. "Size: 64x32 px".
            tooltipComponents.add(Component.literal("§7Size: §6" + data.width() + "x" + data.height() + " px"));
            if (data.glowing())
                tooltipComponents.add(Component.literal("§b✦ Glowing"));
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
