/*
 * Draws the registered decorators for the custom pattern and custom painting items into a
 * recording GuiGraphics. Each one must produce a single blit that scales the item's pixels and
 * centres them in the 16-pixel slot. Stacks with no data, empty data or the wrong component draw
 * nothing.
 */
package com.ixririo.betterbanners.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** K3: the slot thumbnails of a custom pattern and a custom painting, through the decorators the loader registered. */
class ItemDecorationsTest {
    /**
     * Boot registers the decorators that decorate looks up by item.
     */
    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    /** Draws the stack's decorations in the slot at (20, 30), as the game does, and returns what was drawn. */
    private static List<GuiGraphics.Call> decorate(ItemStack stack) {
        GuiGraphics graphics = new GuiGraphics();
        for (IItemDecorator decorator : RegisterItemDecorationsEvent.getDecorators(stack.getItem())) {
            // Every decorator must return false from render.
            assertFalse(decorator.render(graphics, Minecraft.getInstance().font, stack, 20, 30));
        }
        return graphics.calls();
    }

    @Test
    void aCustomPatternShowsItsPixelsScaledIntoTheSlot() {
        ItemStack pattern = new ItemStack(ModItems.CUSTOM_PATTERN.get());
        // Without PATTERN_DATA nothing is drawn, and a 0x0 pattern below is treated the same way.
        assertEquals(List.of(), decorate(pattern));

        pattern.set(ModDataComponents.PATTERN_DATA.get(), new PatternData("heart", 0, 0, new int[0]));
        assertEquals(List.of(), decorate(pattern));

        pattern.set(ModDataComponents.PATTERN_DATA.get(), new PatternData("heart", 16, 8, new int[16 * 8]));
        List<GuiGraphics.Call> calls = decorate(pattern);
        assertEquals(1, calls.size());
        assertEquals("blit", calls.get(0).name());
        assertNotNull(calls.get(0).args().get(0));
        // After the texture, the blit arguments are x, y, width, height, u, v, region width and
        // height, then texture width and height. A 16x8 pattern goes into an 8x8 box centred in
        // the slot: (16 - 8) / 2 = 4, so x = 20 + 4 = 24 and y = 30 + 4 = 34. The blit samples the
        // whole 16x8 texture.
        assertEquals(List.of(24, 34, 8, 8, 0f, 0f, 16, 8, 16, 8), calls.get(0).args().subList(1, 11));
    }

    @Test
    void aCustomPaintingShowsItsCanvasScaledIntoTheSlot() {
        ItemStack painting = new ItemStack(ModItems.CUSTOM_PAINTING.get());
        assertEquals(List.of(), decorate(painting));

        painting.set(ModDataComponents.CANVAS_DATA.get(), new CanvasData(0, 32, 16, new int[32 * 16]));
        List<GuiGraphics.Call> calls = decorate(painting);
        assertEquals(1, calls.size());
        assertNotNull(calls.get(0).args().get(0));
        // The 32x16 canvas gets a 10x10 box: (16 - 10) / 2 = 3, giving (23, 33).
        assertEquals(List.of(23, 33, 10, 10, 0f, 0f, 32, 16, 32, 16), calls.get(0).args().subList(1, 11));

        // A pattern's data on a painting is not its thumbnail.
        ItemStack other = new ItemStack(ModItems.CUSTOM_PAINTING.get());
        // Only CANVAS_DATA feeds the painting's thumbnail, so PATTERN_DATA on a painting draws
        // nothing.
        other.set(ModDataComponents.PATTERN_DATA.get(), new PatternData("heart", 16, 8, new int[16 * 8]));
        assertEquals(List.of(), decorate(other));
    }
}
