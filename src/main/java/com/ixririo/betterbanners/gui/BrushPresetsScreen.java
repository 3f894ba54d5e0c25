/*
 * Client dialog that edits BrushManager's active brush preset in place and lets the user switch,
 * copy and delete presets. Each control changes the preset and calls BrushManager.save at once, so
 * there is no separate apply step. Callbacks capture the preset that was active when init ran, so
 * every change of selection calls rebuildWidgets to bind the new one. The preset carousel is drawn
 * in renderPresetsCarousel and hit-tested in mouseClicked with the same geometry. Done, the close
 * button and Escape all save, sync the working brush and return to the parent screen.
 */
package com.ixririo.betterbanners.gui;

import com.ixririo.betterbanners.util.BlendMode;
import com.ixririo.betterbanners.util.BrushManager;
import com.ixririo.betterbanners.util.BrushPreset;
import com.ixririo.betterbanners.util.BrushShape;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Modal slate dialog for managing the drawing brush tool presets and tuning
 * current settings.
 */
public class BrushPresetsScreen extends Screen {
    /**
     * Screen shown again when this dialog closes.
     */
    private final Screen parentScreen;

    /**
     * Fixed dialog size; every widget and drawing offset is relative to leftPos and topPos.
     */
    private final int dialogWidth = 320;
    private final int dialogHeight = 280;
    /**
     * Recomputed in each init, so resizing re-centres the dialog; a window width of 480 gives
     * leftPos 80.
     */
    private int leftPos;
    private int topPos;

    private EditBox nameEdit;
    private net.minecraft.client.gui.components.Button btnShape;
    private net.minecraft.client.gui.components.Button btnBlendMode;
    private net.minecraft.client.gui.components.Button btnPixelPerfect;
    private net.minecraft.client.gui.components.Button btnDelete;

    public BrushPresetsScreen(Screen parentScreen) {
        super(Component.literal("Brush Presets"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        super.init();
        this.leftPos = (this.width - dialogWidth) / 2;
        this.topPos = (this.height - dialogHeight) / 2;

        // The buttons below capture this preset object, so they stay tied to it until the widgets
        // are rebuilt.
        BrushPreset active = BrushManager.getSavedActivePreset();

        // 1. Name Editor
        this.nameEdit = new EditBox(this.font, leftPos + 112, topPos + 64, 192, 18, Component.literal("Preset Name"));
        // The value is set before the responder exists, so filling the box does not trigger a
        // save.
        this.nameEdit.setValue(active.getName());
        // Runs on every text change and saves each keystroke; it looks the preset up again instead
        // of using the captured one.
        this.nameEdit.setResponder(text -> {
            BrushManager.getSavedActivePreset().setName(text);
            BrushManager.save();
        });
        this.addRenderableWidget(nameEdit);

        // 2. Shape Toggle
        this.btnShape = net.minecraft.client.gui.components.Button.builder(
                Component.literal(active.getShape().getDisplayName()), b -> {
                    // Toggles between the two shapes; any shape other than circle becomes circle.
                    BrushShape next = active.getShape() == BrushShape.CIRCLE ? BrushShape.SQUARE : BrushShape.CIRCLE;
                    active.setShape(next);
                    b.setMessage(Component.literal(next.getDisplayName()));
                    BrushManager.save();
                }
        ).bounds(leftPos + 112, topPos + 86, 192, 18).build();
        this.addRenderableWidget(btnShape);

        // 3. Blend Mode Toggle
        this.btnBlendMode = net.minecraft.client.gui.components.Button.builder(
                Component.literal(active.getBlendMode().getDisplayName()), b -> {
                    BlendMode[] modes = BlendMode.values();
                    // Steps to the next mode and wraps from the last back to the first through the
                    // modulo.
                    BlendMode next = modes[(active.getBlendMode().ordinal() + 1) % modes.length];
                    active.setBlendMode(next);
                    b.setMessage(Component.literal(next.getDisplayName()));
                    BrushManager.save();
                }
        ).bounds(leftPos + 112, topPos + 108, 192, 18).build();
        this.addRenderableWidget(btnBlendMode);

        // 4. Size -/+ buttons
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("-"), b -> {
                    // Size stays within 1 to 32 in steps of 1; the limits come only from these
                    // buttons.
                    active.setSize(Math.max(1, active.getSize() - 1));
                    BrushManager.save();
                }
        ).bounds(leftPos + 112, topPos + 130, 20, 18).build());

        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("+"), b -> {
                    active.setSize(Math.min(32, active.getSize() + 1));
                    BrushManager.save();
                }
        ).bounds(leftPos + 112 + 192 - 20, topPos + 130, 20, 18).build());

        // 5. Opacity -/+ buttons
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("-"), b -> {
                    // Opacity moves by 15 within 0 to 255, so from 255 it takes 17 presses to
                    // reach 0; from 100 it goes 85, ..., 10, then 0.
                    active.setOpacity(Math.max(0, active.getOpacity() - 15));
                    BrushManager.save();
                }
        ).bounds(leftPos + 112, topPos + 152, 20, 18).build());

        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("+"), b -> {
                    active.setOpacity(Math.min(255, active.getOpacity() + 15));
                    BrushManager.save();
                }
        ).bounds(leftPos + 112 + 192 - 20, topPos + 152, 20, 18).build());

        // 6. Softness -/+ buttons
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("-"), b -> {
                    // Softness moves by 10 within 0 to 100.
                    active.setSoftness(Math.max(0, active.getSoftness() - 10));
                    BrushManager.save();
                }
        ).bounds(leftPos + 112, topPos + 174, 20, 18).build());

        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("+"), b -> {
                    active.setSoftness(Math.min(100, active.getSoftness() + 10));
                    BrushManager.save();
                }
        ).bounds(leftPos + 112 + 192 - 20, topPos + 174, 20, 18).build());

        // 7. Pixel Perfect Toggle
        this.btnPixelPerfect = net.minecraft.client.gui.components.Button.builder(
                Component.literal(active.isPixelPerfect() ? "✔ Enabled (Clean Lines)" : "✖ Disabled (Standard)"), b -> {
                    // The label is rebuilt from the new flag so button and preset stay in step.
                    active.setPixelPerfect(!active.isPixelPerfect());
                    b.setMessage(Component.literal(active.isPixelPerfect() ? "✔ Enabled (Clean Lines)" : "✖ Disabled (Standard)"));
                    BrushManager.save();
                }
        ).bounds(leftPos + 112, topPos + 196, 192, 18).build();
        this.addRenderableWidget(btnPixelPerfect);

        // 8. Controls Row at Bottom
        this.btnDelete = net.minecraft.client.gui.components.Button.builder(
                Component.literal("🗑 Delete"), b -> {
                    // Removes the preset at the active index, then rebuilds so every control binds
                    // to whatever preset is now active.
                    BrushManager.removePreset(BrushManager.getActivePresetIndex());
                    this.rebuildWidgets();
                }
        ).bounds(leftPos + 14, topPos + 248, 140, 22).build();
        this.addRenderableWidget(btnDelete);

        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("✔ Done"), b -> {
                    // Save first, then sync the working brush, so it picks up the saved settings.
                    BrushManager.save();
                    BrushManager.syncWorkingBrush();
                    this.minecraft.setScreen(this.parentScreen);
                }
        ).bounds(leftPos + 166, topPos + 248, 140, 22).build());

        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("✕"), b -> {
                    // Same steps as Done.
                    BrushManager.save();
                    BrushManager.syncWorkingBrush();
                    this.minecraft.setScreen(this.parentScreen);
                }
        ).bounds(leftPos + dialogWidth - 22, topPos + 4, 18, 16).build());
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn in render() instead.
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // 1. Dim the game behind the dialog
        g.fill(0, 0, this.width, this.height, 0x90000000);

        // 2. Shadow border
        g.fill(leftPos - 4, topPos - 4, leftPos + dialogWidth + 4, topPos + dialogHeight + 4, 0x80000000);

        // 3. Pure solid charcoal background
        g.fill(leftPos, topPos, leftPos + dialogWidth, topPos + dialogHeight, 0xFF14171E);
        g.renderOutline(leftPos, topPos, dialogWidth, dialogHeight, 0xFF384252);

        // 4. Header slate
        g.fill(leftPos, topPos, leftPos + dialogWidth, topPos + 24, 0xFF1E222D);
        g.renderOutline(leftPos, topPos, dialogWidth, 24, 0xFF384252);
        g.drawString(this.font, "Brush Settings & Presets", leftPos + 10, topPos + 8, 0xFFFFFFFF, false);

        // Render Horizontal Swatch Carousel
        this.renderPresetsCarousel(g, mouseX, mouseY);

        // Read each frame so the numbers below always show the current values.
        BrushPreset active = BrushManager.getSavedActivePreset();

        // Property labels
        g.drawString(this.font, "Preset Name", leftPos + 16, topPos + 69, 0xFFE2E8F0, false);
        g.drawString(this.font, "Brush Shape", leftPos + 16, topPos + 91, 0xFFE2E8F0, false);
        g.drawString(this.font, "Blend Mode", leftPos + 16, topPos + 113, 0xFFE2E8F0, false);
        g.drawString(this.font, "Brush Size", leftPos + 16, topPos + 135, 0xFFE2E8F0, false);
        g.drawString(this.font, "Opacity", leftPos + 16, topPos + 157, 0xFFE2E8F0, false);
        g.drawString(this.font, "Softness", leftPos + 16, topPos + 179, 0xFFE2E8F0, false);
        g.drawString(this.font, "Pixel Perfect", leftPos + 16, topPos + 201, 0xFFE2E8F0, false);

        // Centered numerical indicators between +/- buttons
        int ctrlX = leftPos + 112;
        int ctrlW = 192;
        // The value box fills the space between the 20-pixel buttons with 2-pixel gaps: 192 - 44
        // gives 148 wide, starting 22 in.
        int valBoxW = ctrlW - 44;
        int valBoxX = ctrlX + 22;

        // Size indicator
        g.fill(valBoxX, topPos + 130, valBoxX + valBoxW, topPos + 148, 0xFF0E1015);
        g.renderOutline(valBoxX, topPos + 130, valBoxW, 18, 0xFF2D3748);
        String sizeText = active.getSize() + " px";
        // Text is centred in the box: with 148 wide and text 30 wide it starts 59 in.
        g.drawString(this.font, sizeText, valBoxX + (valBoxW - this.font.width(sizeText)) / 2, topPos + 135, 0xFF00E5FF, false);

        // Opacity indicator
        g.fill(valBoxX, topPos + 152, valBoxX + valBoxW, topPos + 170, 0xFF0E1015);
        g.renderOutline(valBoxX, topPos + 152, valBoxW, 18, 0xFF2D3748);
        // The percentage is rounded: opacity 128 shows "50% (128)".
        int opPercent = Math.round((active.getOpacity() / 255f) * 100);
        String opText = opPercent + "% (" + active.getOpacity() + ")";
        g.drawString(this.font, opText, valBoxX + (valBoxW - this.font.width(opText)) / 2, topPos + 157, 0xFF2ECC71, false);

        // Softness indicator
        g.fill(valBoxX, topPos + 174, valBoxX + valBoxW, topPos + 192, 0xFF0E1015);
        g.renderOutline(valBoxX, topPos + 174, valBoxW, 18, 0xFF2D3748);
        String softText = active.getSoftness() + "%";
        g.drawString(this.font, softText, valBoxX + (valBoxW - this.font.width(softText)) / 2, topPos + 179, 0xFFFFAA00, false);

        // Render all children widgets (Buttons and EditBox)
        for (net.minecraft.client.gui.components.events.GuiEventListener child : this.children()) {
            // Only children that can render are drawn; other listeners are skipped.
            if (child instanceof net.minecraft.client.gui.components.Renderable r) {
                r.render(g, mouseX, mouseY, partialTicks);
            }
        }
    }

    private void renderPresetsCarousel(GuiGraphics g, int mouseX, int mouseY) {
        // Carousel geometry here must match the copy in mouseClicked, or clicks would miss the
        // drawn slots.
        int carouselX = leftPos + 8;
        int carouselY = topPos + 28;
        int carouselW = dialogWidth - 16;
        int carouselH = 30;
        
        g.fill(carouselX, carouselY, carouselX + carouselW, carouselY + carouselH, 0xFF0E1015);
        g.renderOutline(carouselX, carouselY, carouselW, carouselH, 0xFF2D3748);

        List<BrushPreset> presets = BrushManager.getPresets();
        int activeIdx = BrushManager.getActivePresetIndex();

        int slotSize = 24;
        int startX = carouselX + 4;
        
        for (int i = 0; i < presets.size(); i++) {
            // Slots are 24 wide with a 4-pixel step; slot i starts 4 + 28i from the carousel edge.
            int slotX = startX + i * (slotSize + 4);
            // The last 28 pixels are kept for the add button: with a 304-wide carousel slots 0 to
            // 8 fit, and slot 9 would end at 280, past 276, so at most nine presets are shown or
            // clickable.
            if (slotX + slotSize > carouselX + carouselW - 28) break; // exceeds visible widget width
            
            int slotY = carouselY + 3;
            
            boolean isHovered = mouseX >= slotX && mouseX < slotX + slotSize && mouseY >= slotY && mouseY < slotY + slotSize;
            boolean isSelected = (i == activeIdx);

            // Selection takes priority over hover for both fill and border.
            int slotColor = isSelected ? 0xFF232B38 : (isHovered ? 0xFF1E222A : 0xFF16181E);
            int borderCol = isSelected ? 0xFF00E5FF : (isHovered ? 0xFF64748B : 0xFF334155);
            
            g.fill(slotX, slotY, slotX + slotSize, slotY + slotSize, slotColor);
            g.renderOutline(slotX, slotY, slotSize, slotSize, borderCol);

            // Draw a matching icon glyphs preview inside
            BrushPreset p = presets.get(i);
            int iconCenterX = slotX + slotSize / 2;
            int iconCenterY = slotY + slotSize / 2;
            // Icon half-size is the brush size plus one, held to 2 to 8: size 1 gives 2, size 20
            // gives 8.
            int iconR = Math.max(2, Math.min(8, p.getSize() + 1));
            
            if (p.getShape() == BrushShape.CIRCLE) {
                // Circle icons fade with softness: above 50 most transparent, 1 to 50 slightly
                // transparent, 0 opaque white; squares are always opaque white.
                int iconColor = (p.getSoftness() > 50) ? 0x88E2E8F0 : (p.getSoftness() > 0 ? 0xCCE2E8F0 : 0xFFFFFFFF);
                g.fill(iconCenterX - iconR, iconCenterY - iconR, iconCenterX + iconR, iconCenterY + iconR, iconColor);
            } else {
                g.fill(iconCenterX - iconR, iconCenterY - iconR, iconCenterX + iconR, iconCenterY + iconR, 0xFFFFFFFF);
            }

            if (isHovered) {
                // §7 turns the details after the name gray.
                g.renderTooltip(this.font, Component.literal(p.getName() + " §7(" + p.getBlendMode().getDisplayName() + ", " + p.getSize() + "px)"), mouseX, mouseY);
            }
        }

        // "+" inline create preset button at carousel end
        int addBtnX = carouselX + carouselW - 24;
        int addBtnY = carouselY + 3;
        boolean addHover = mouseX >= addBtnX && mouseX < addBtnX + 20 && mouseY >= addBtnY && mouseY < addBtnY + 24;
        g.fill(addBtnX, addBtnY, addBtnX + 20, addBtnY + 24, addHover ? 0xFF1E3A2E : 0xFF162520);
        g.renderOutline(addBtnX, addBtnY, 20, 24, addHover ? 0xFF2ECC71 : 0xFF27AE60);
        g.drawCenteredString(this.font, "+", addBtnX + 10, addBtnY + 7, 0xFF2ECC71);
        if (addHover) {
            g.renderTooltip(this.font, Component.literal("Create New Preset"), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Same layout as renderPresetsCarousel; the mouse button is not checked, so any button
        // selects a slot or adds a preset.
        int carouselX = leftPos + 8;
        int carouselY = topPos + 28;
        int carouselW = dialogWidth - 16;
        
        List<BrushPreset> presets = BrushManager.getPresets();
        int slotSize = 24;
        int startX = carouselX + 4;
        
        for (int i = 0; i < presets.size(); i++) {
            int slotX = startX + i * (slotSize + 4);
            if (slotX + slotSize > carouselX + carouselW - 28) break;
            int slotY = carouselY + 3;
            if (mouseX >= slotX && mouseX < slotX + slotSize && mouseY >= slotY && mouseY < slotY + slotSize) {
                // Switch selected preset!
                BrushManager.setActivePresetIndex(i);
                // Rebuilding reruns init, so the controls capture the newly chosen preset.
                this.rebuildWidgets(); // refresh widgets to bind the new active preset
                return true;
            }
        }

        // Inline add preset button
        int addBtnX = carouselX + carouselW - 24;
        int addBtnY = carouselY + 3;
        if (mouseX >= addBtnX && mouseX < addBtnX + 20 && mouseY >= addBtnY && mouseY < addBtnY + 24) {
            // A new preset is a copy of the active one with " (Copy)" added to the name ("Ink"
            // becomes "Ink (Copy)"); it is appended and selected.
            BrushPreset current = BrushManager.getSavedActivePreset();
            BrushPreset cloned = current.copy();
            cloned.setName(current.getName() + " (Copy)");
            BrushManager.addPreset(cloned);
            BrushManager.setActivePresetIndex(BrushManager.getPresets().size() - 1);
            this.rebuildWidgets();
            return true;
        }

        // Clicks outside the carousel go to the widgets through the default handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape saves and syncs the working brush, as Done and the close button do.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            BrushManager.save();
            BrushManager.syncWorkingBrush();
            this.minecraft.setScreen(this.parentScreen);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
