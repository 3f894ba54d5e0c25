/*
 * Exports the banner a player is holding as a Nexo furniture package. It draws a 32x32 cloth
 * texture and a 32x32 stand texture and, when the stack carries canvas pixels, an artwork image.
 * It then builds a standing and a wall block-model JSON, writes a Nexo item YAML and zips the
 * whole folder. exportHeldBanner drives the private helpers in a fixed order. The BannerCut read
 * from the stack masks both the cloth texture and the artwork, and one hasArtwork flag decides
 * both whether canvas_artwork.png is written and whether the models reference it. The cloth UVs in
 * createClothBox depend on the rectangles drawn in generateDyeableClothTexture, and no state
 * beyond the two constants is shared between calls.
 */
package com.ixririo.betterbanners.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import net.minecraft.class_1657;
import net.minecraft.class_1746;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;

/**
 * All members are static, so each export is independent and keeps nothing between calls.
 */
public class NexoBannerExporter {
    /**
     * Pretty printing makes the model files indented and readable by hand; buildNexoYaml does not
     * use Gson.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** The game's cloth colour of each dye, in dye order (white to black). */
    private static final int[] DYE_COLORS = {0xF9FFFE, 0xF9801D, 0xC74EBD, 0x3AB3DA, 0xFED83D, 0x80C71F, 0xF38BAA, 0x474F52,
            0x9D9D97, 0x169C9C, 0x8932B8, 0x3C44AA, 0x835432, 0x5E7C16, 0xB02E26, 0x1D1D21};

    /**
     * Exports the player's currently held banner as a standalone Nexo-compatible
     * resource pack ZIP package containing Display Entity models for standing/wall placement.
     */
    public static boolean exportHeldBanner(class_1657 player) {
        // A null player returns false without a chat message, since there is no one to send it to.
        if (player == null) return false;
        class_1799 stack = player.method_6047();
        // An empty stack is rejected first; otherwise the stack passes if its item is a class_1746
        // or matches class_1802.field_8539, and any other item gets the red hint message and
        // false.
        if (stack.method_7960() || !(stack.method_7909() instanceof class_1746 || stack.method_31574(class_1802.field_8539))) {
            player.method_7353(class_2561.method_43470("§c[Nexo Exporter] Please hold a Banner in your main hand to export!"), false);
            return false;
        }

        try {
            // 1. Gather data components
            BannerCut cut = stack.method_57825(ModDataComponents.BANNER_CUT.get(), BannerCut.RECTANGLE);
            // The canvas may be absent, which gives a null here; hasArtwork below turns that into
            // a plain export without an artwork layer.
            CanvasData canvas = stack.method_57824(ModDataComponents.CANVAS_DATA.get());
            // Only a class_1746 item supplies its own colour; a stack accepted through the
            // field_8539 branch falls back to class_1767.field_7952, which later selects a row of
            // DYE_COLORS by ordinal.
            class_1767 baseColor = (stack.method_7909() instanceof class_1746 bannerItem) ? bannerItem.method_7706() : class_1767.field_7952;

            // The lowercased cut id becomes the base of every file name and of both YAML keys, so
            // two cuts never share model file names inside one pack.
            String baseName = "banner_" + cut.method_15434().toLowerCase();
            // Only the last four digits of the clock are kept, e.g. a time ending in ...1234567
            // gives the folder banner_<cut>_4567.
            String exportFolderId = baseName + "_" + (System.currentTimeMillis() % 10000);
            
            // 2. Setup export directory paths
            File baseDir = new File(class_310.method_1551().field_1697, "betterbanners_nexo_export/" + exportFolderId);
            // These paths mirror the model and texture ids written into the JSON and YAML:
            // betterbanners:furniture/stand1 resolves to
            // pack/assets/betterbanners/textures/furniture/stand1.png.
            File modelsDir = new File(baseDir, "pack/assets/betterbanners/models/furniture");
            File texturesDir = new File(baseDir, "pack/assets/betterbanners/textures/furniture");
            File itemsDir = new File(baseDir, "plugins/Nexo/items");

            // The directories must exist before ImageIO.write and Files.writeString run, because
            // neither creates parent folders.
            modelsDir.mkdirs();
            texturesDir.mkdirs();
            itemsDir.mkdirs();

            // 3. Render texture pages
            // A. Dyeable White Cloth Texture (cloth_dyeable.png)
            BufferedImage clothImg = generateDyeableClothTexture(cut);
            File clothFile = new File(texturesDir, "cloth_dyeable.png");
            ImageIO.write(clothImg, "PNG", clothFile);

            // B. Wooden Stand Texture (stand1.png)
            BufferedImage standImg = generateStandTexture();
            File standFile = new File(texturesDir, "stand1.png");
            ImageIO.write(standImg, "PNG", standFile);

            // C. Custom Artwork Overlay for Canvas
            boolean hasArtwork = canvas != null && canvas.pixels() != null && canvas.pixels().length > 0;
            if (hasArtwork) {
                // setRGB reads width*height ints row by row with a scan width of canvas.width(). A
                // pixel array shorter than that throws, and the catch below reports it in chat.
                BufferedImage artworkImg = new BufferedImage(canvas.width(), canvas.height(), BufferedImage.TYPE_INT_ARGB);
                // The artwork keeps its own resolution; the cut test below uses canvas
                // coordinates, not the 14x28 grid of the cloth texture.
                artworkImg.setRGB(0, 0, canvas.width(), canvas.height(), canvas.pixels(), 0, canvas.width());
                // Texels outside the cut are cleared, tested at the cell centre as on the cloth.
                for (int y = 0; y < canvas.height(); y++)
                    for (int x = 0; x < canvas.width(); x++)
                        if (!cut.isInside((x + 0.5) / canvas.width(), (y + 0.5) / canvas.height())) artworkImg.setRGB(x, y, 0);
                
                File artworkFile = new File(texturesDir, "canvas_artwork.png");
                ImageIO.write(artworkImg, "PNG", artworkFile);
            }

            // 4. Generate model JSONs
            // A. Standing Model
            String standingModelJson = buildBannerModelJson(true, cut, hasArtwork);
            // The standing and wall models differ only in the isStanding flag, so both always
            // carry the same cut and the same artwork flag.
            File standingModelFile = new File(modelsDir, baseName + "_standing.json");
            // Files.writeString replaces an existing file of the same name, so a repeated export
            // into the same folder id overwrites the earlier files.
            Files.writeString(standingModelFile.toPath(), standingModelJson, StandardCharsets.UTF_8);

            // B. Wall Mounted Model
            String wallModelJson = buildBannerModelJson(false, cut, hasArtwork);
            File wallModelFile = new File(modelsDir, baseName + "_wall.json");
            Files.writeString(wallModelFile.toPath(), wallModelJson, StandardCharsets.UTF_8);

            // 5. Generate Nexo configuration YAML
            String nexoYaml = buildNexoYaml(baseName, exportFolderId, cut, baseColor);
            // The YAML file is named after baseName and holds two item entries, one per model.
            File nexoYamlFile = new File(itemsDir, baseName + ".yml");
            Files.writeString(nexoYamlFile.toPath(), nexoYaml, StandardCharsets.UTF_8);

            // 6. Compress output folder into ZIP
            File zipFile = new File(class_310.method_1551().field_1697, "betterbanners_nexo_export/" + exportFolderId + ".zip");
            // Zipping must come last so the archive holds every file written above. The zip lies
            // beside the folder rather than inside it, so the walk never meets the archive itself.
            zipDirectory(baseDir, zipFile);

            // 7. Clickable chat message leading the user to the export folder
            class_2561 clickLink = class_2561.method_43470("§b[Open Folder]").method_27694(style -> style
                    .method_30938(true)
                    .method_10958(new class_2558(class_2558.class_2559.field_11746, baseDir.getAbsolutePath()))
                    .method_10949(new class_2568(class_2568.class_5247.field_24342,
                            class_2561.method_43470("Click to open export folder")))
            );

            // The chat lines are only sent after every file and the zip have been written, so they
            // appear only for a finished export.
            player.method_7353(class_2561.method_43470("§a§l[BetterBanners DevMode] §eExported Nexo Banner Package!"), false);
            player.method_7353(class_2561.method_43470("§7ID: §f" + baseName + " §8| §7Cut: §6" + cut.getDisplayName()), false);
            player.method_7353(class_2561.method_43470("§7Features: §aDyeable via /nexo dye §8| §7Display Entity Furniture"), false);
            player.method_7353(class_2561.method_43470("§fLocation: §7" + baseDir.getName() + " ").method_10852(clickLink), false);
            player.method_7353(class_2561.method_43470("§a✔ Created ready-to-use: §f" + zipFile.getName()), false);

            return true;

        } catch (Exception e) {
            // Any failure, whether I/O or a bad canvas array, ends here; files written before the
            // failure stay on disk, and the player sees the exception message.
            e.printStackTrace();
            player.method_7353(class_2561.method_43470("§c[Nexo Exporter] Error exporting banner: " + e.getMessage()), false);
            return false;
        }
    }

    /**
     * Builds one block-model JSON: the stand parts appear only when standing, while the top bar,
     * straps and cloth are shared and placed lower for the wall variant.
     */
    private static String buildBannerModelJson(boolean isStanding, BannerCut cut, boolean hasArtwork) {
        JsonObject root = new JsonObject();
        root.addProperty("format_version", "1.21.11");
        root.addProperty("credit", "Created with Better Banners Dev Tool");

        // With a 32x32 texture size, each UV unit in the 0-16 range covers two texels, e.g. u 6.5
        // to 9.5 spans texels 13 to 19.
        JsonArray texSize = new JsonArray();
        texSize.add(32);
        texSize.add(32);
        root.add("texture_size", texSize);

        // Elements name these entries as "#1", "#2" and "#3"; texture "3" must exist exactly when
        // the artwork elements are added, which is why both depend on hasArtwork.
        JsonObject textures = new JsonObject();
        textures.addProperty("1", "betterbanners:furniture/stand1");
        textures.addProperty("2", "betterbanners:furniture/cloth_dyeable");
        textures.addProperty("particle", "betterbanners:furniture/stand1");
        if (hasArtwork) textures.addProperty("3", "betterbanners:furniture/canvas_artwork");
        root.add("textures", textures);

        // Coordinates are in model units where 16 spans one block, so the pole's top at 30 and the
        // finial at 32 reach up to two blocks.
        JsonArray elements = new JsonArray();

        // 1. Stand Base & Support architecture (Only drawn if standing)
        if (isStanding) {
            // stand_base: [5, 0, 5] to [11, 1, 11]
            elements.add(createBox("stand_base", 5, 0, 5, 11, 1, 11, "#1", -1,
                    6.5f, 3.0f, 9.5f, 4.0f));

            // stand_ring_bottom: [6, 1, 6] to [10, 3, 10]
            elements.add(createBox("stand_ring_bottom", 6, 1, 6, 10, 3, 10, "#1", -1,
                    13.5f, 0.0f, 15.5f, 1.0f));

            // stand_pole: [7, 3, 7] to [9, 30, 9]
            elements.add(createBox("stand_pole", 7, 3, 7, 9, 30, 9, "#1", -1,
                    11.0f, 1.0f, 12.0f, 14.0f));

            // stand_ring_middle: [6, 7, 6] to [10, 9, 10]
            elements.add(createBox("stand_ring_middle", 6, 7, 6, 10, 9, 10, "#1", -1,
                    13.5f, 0.0f, 15.5f, 1.0f));

            // stand_finial: [6, 30, 6] to [10, 32, 10]
            elements.add(createBox("stand_finial", 6, 30, 6, 10, 32, 10, "#1", -1,
                    13.5f, 0.0f, 15.5f, 1.0f));
        }

        // 2. Mounting top bar (Hooks on stand or top edge on wall)
        float topbarY = isStanding ? 26.0f : 14.0f;
        // The cross bar runs from -1 to 17, one unit past each side of the block, and sits at y 26
        // to 28 when standing or 14 to 16 on the wall.
        elements.add(createBox("topbar_cross", -1, topbarY, 7, 17, topbarY + 2, 9, "#1", -1,
                11.0f, 1.0f, 12.0f, 14.0f));
        
        // The end caps extend half a unit beyond the bar on y and z (6.5 to 9.5 against 7 to 9),
        // so they show as thicker knobs at each end.
        elements.add(createBox("topbar_cap_left", -2, topbarY - 0.5f, 6.5f, -1, topbarY + 2.5f, 9.5f, "#1", -1,
                13.5f, 0.0f, 15.5f, 1.0f));
        elements.add(createBox("topbar_cap_right", 17, topbarY - 0.5f, 6.5f, 18, topbarY + 2.5f, 9.5f, "#1", -1,
                13.5f, 0.0f, 15.5f, 1.0f));

        // Straps holding the cloth to the topbar
        elements.add(createBox("strap_left", 2, topbarY - 2, 6.8f, 4, topbarY + 2.2f, 9.2f, "#1", -1,
                13.5f, 2.0f, 14.5f, 3.0f));
        // The straps start two units below the bar and wrap its 7 to 9 depth with 0.2 units to
        // spare on each side, so they overlap the top of the cloth.
        elements.add(createBox("strap_right", 12, topbarY - 2, 6.8f, 14, topbarY + 2.2f, 9.2f, "#1", -1,
                13.5f, 2.0f, 14.5f, 3.0f));

        // 3. Cloth main body - tintable via tintindex 0
        // Dimensions: 14 units wide, 20 units tall, thickness of 0.4 units
        float clothYMin = isStanding ? 6 : -6;
        // Both layouts keep a 20-unit drop: standing 6 to 26, wall -6 to 14. The top of the cloth
        // always equals topbarY, so it hangs from the bar.
        float clothYMax = isStanding ? 26 : 14;
        // Tint index 0 on every cloth face is what lets the item's dye colour recolour the cloth.
        elements.add(createClothBox("banner_cloth", 1, clothYMin, 7.8f, 15, clothYMax, 8.2f, "#2", 0));
        // The artwork lies just off the front and back of the cloth as two flat sheets without a
        // tintindex, so the dye colours only the cloth around it.
        if (hasArtwork) {
            // Each sheet has zero thickness (z0 equals z1) and sits 0.1 units outside the 7.8 to
            // 8.2 cloth, so it does not overlap the cloth faces. Its UV 0,0 to 16,16 stretches the
            // whole artwork image over the 14x20 area.
            elements.add(createBox("artwork_front", 1, clothYMin, 7.7f, 15, clothYMax, 7.7f, "#3", -1, 0, 0, 16, 16));
            elements.add(createBox("artwork_back", 1, clothYMin, 8.3f, 15, clothYMax, 8.3f, "#3", -1, 0, 0, 16, 16));
        }

        root.add("elements", elements);

        // 4. Display Configurations
        JsonObject display = new JsonObject();
        
        // The fixed display transform is the one used when the model is shown in a fixed display
        // context. The wall variant is lifted 4 units, since its geometry starts at -6.
        JsonObject fixed = new JsonObject();
        fixed.add("rotation", toJsonArray(0, 0, 0));
        fixed.add("translation", toJsonArray(0, isStanding ? 0 : 4, 0));
        fixed.add("scale", toJsonArray(0.8, 0.8, 0.8));
        display.add("fixed", fixed);

        JsonObject head = new JsonObject();
        head.add("rotation", toJsonArray(0, 0, 0));
        // The head transform lowers the standing model 12 units and the wall model 8, which moves
        // each model's bulk down by those amounts.
        head.add("translation", toJsonArray(0, isStanding ? -12 : -8, 0));
        head.add("scale", toJsonArray(1.0, 1.0, 1.0));
        display.add("head", head);

        JsonObject gui = new JsonObject();
        // The GUI icon is turned 15 and 45 degrees and scaled to 0.48, so the two-block standing
        // model fits an inventory slot.
        gui.add("rotation", toJsonArray(15, 45, 0));
        gui.add("translation", toJsonArray(0, isStanding ? -4 : 0, 0));
        gui.add("scale", toJsonArray(0.48, 0.48, 0.48));
        display.add("gui", gui);

        JsonObject ground = new JsonObject();
        ground.add("rotation", toJsonArray(0, 0, 0));
        ground.add("translation", toJsonArray(0, 2, 0));
        ground.add("scale", toJsonArray(0.5, 0.5, 0.5));
        display.add("ground", ground);

        root.add("display", display);

        // Gson emits the properties in insertion order, so the JSON reads from format info through
        // elements to display.
        return GSON.toJson(root);
    }

    /**
     * Every face of the box gets the same UV rectangle and texture. A tintIndex below zero (the
     * callers pass -1) leaves out the tintindex key, so the face is drawn untinted.
     */
    private static JsonObject createBox(String name, float x0, float y0, float z0, float x1, float y1, float z1, String tex, int tintIndex,
                                       float u0, float v0, float u1, float v1) {
        JsonObject box = new JsonObject();
        box.addProperty("name", name);
        box.add("from", toJsonArray(x0, y0, z0));
        box.add("to", toJsonArray(x1, y1, z1));

        JsonObject faces = new JsonObject();
        // All six directions are written, so even hidden faces, such as the bottom of stand_base,
        // are part of the model.
        String[] dirs = {"north", "east", "south", "west", "up", "down"};
        for (String dir : dirs) {
            JsonObject face = new JsonObject();
            face.add("uv", toJsonArray(u0, v0, u1, v1));
            face.addProperty("texture", tex);
            if (tintIndex >= 0) {
                face.addProperty("tintindex", tintIndex);
            }
            faces.add(dir, face);
        }
        box.add("faces", faces);
        return box;
    }

    // UV mapping for a thin cloth box, every face tinted
    private static JsonObject createClothBox(String name, float x0, float y0, float z0, float x1, float y1, float z1, String tex, int tintIndex) {
        // Unlike createBox, each face samples its own strip of the cloth texture, so the
        // transparent cut pixels line up with the front and back faces.
        JsonObject box = new JsonObject();
        box.addProperty("name", name);
        box.add("from", toJsonArray(x0, y0, z0));
        box.add("to", toJsonArray(x1, y1, z1));

        JsonObject faces = new JsonObject();
        // Front and back faces map to the two outlined 14x28 areas of the 32x32 texture. UVs are
        // in 0-16 units over the whole texture, so each is half the texel number.
        JsonObject north = new JsonObject();
        north.add("uv", toJsonArray(0.5, 0.5, 7.5, 14.5)); // Front cloth area
        north.addProperty("texture", tex);
        north.addProperty("tintindex", tintIndex);
        faces.add("north", north);

        JsonObject south = new JsonObject();
        south.add("uv", toJsonArray(7.5, 0.5, 14.5, 14.5)); // Back cloth area
        south.addProperty("texture", tex);
        south.addProperty("tintindex", tintIndex);
        faces.add("south", south);

        // Thin edge faces
        JsonObject east = new JsonObject();
        // The east edge samples texel column 0, rows 1 to 28, just left of the front outline.
        east.add("uv", toJsonArray(0, 0.5, 0.5, 14.5));
        east.addProperty("texture", tex);
        east.addProperty("tintindex", tintIndex);
        faces.add("east", east);

        JsonObject west = new JsonObject();
        // The west edge samples texel column 14, which the front outline's right side passes
        // through.
        west.add("uv", toJsonArray(7, 0.5, 7.5, 14.5));
        west.addProperty("texture", tex);
        west.addProperty("tintindex", tintIndex);
        faces.add("west", west);

        JsonObject up = new JsonObject();
        // The top face samples texel row 0, columns 1 to 14, the strip directly above the front
        // area.
        up.add("uv", toJsonArray(0.5, 0, 7.5, 0.5));
        up.addProperty("texture", tex);
        up.addProperty("tintindex", tintIndex);
        faces.add("up", up);

        JsonObject down = new JsonObject();
        // The bottom face samples texel row 29, just below the front outline, which ends at row
        // 28.
        down.add("uv", toJsonArray(0.5, 14.5, 7.5, 15));
        down.addProperty("texture", tex);
        down.addProperty("tintindex", tintIndex);
        faces.add("down", down);

        box.add("faces", faces);
        return box;
    }

    /**
     * Every argument is added in order, so the array length equals the argument count: three for
     * positions and four for UVs.
     */
    private static JsonArray toJsonArray(Number... numbers) {
        JsonArray arr = new JsonArray();
        for (Number n : numbers) {
            arr.add(n);
        }
        return arr;
    }

    /**
     * Both YAML entries share the same base colour and differ only in key, display name, model id
     * and hitbox size.
     */
    private static String buildNexoYaml(String baseName, String folderId, BannerCut cut, class_1767 baseColor) {
        // DYE_COLORS is indexed by the enum's ordinal, so the enum order must match the 16 table
        // entries, from white first to black last.
        int rgb = DYE_COLORS[baseColor.ordinal()];
        // The packed value is split into decimal channels, e.g. 0xF9801D gives the text "249, 128,
        // 29".
        String color = ((rgb >> 16) & 0xFF) + ", " + ((rgb >> 8) & 0xFF) + ", " + (rgb & 0xFF);
        StringBuilder sb = new StringBuilder();
        sb.append("# ==========================================================\n");
        sb.append("# Nexo Custom Banner Furniture Configuration\n");
        sb.append("# Generated by Better Banners Dev Tool\n");
        sb.append("# ==========================================================\n\n");

        // 1. Standing Banner Model
        sb.append(baseName).append("_standing:\n");
        // The MiniMessage gradient tag colours the item name from light to dark green, with the
        // cut's display name inserted unescaped.
        sb.append("  itemname: \"<gradient:#55ff55:#00aa00>Royal Standing ").append(cut.getDisplayName()).append("</gradient>\"\n");
        // Leather horse armour is used as the base item so the dye colour applied to it reaches
        // the cloth's tintindex 0; it starts dyed in the banner's base colour.
        sb.append("  material: LEATHER_HORSE_ARMOR\n");
        // The same colour goes on both entries, so a freshly given standing or wall item starts in
        // the banner's own base colour.
        sb.append("  color: ").append(color).append("\n");
        sb.append("  Pack:\n");
        sb.append("    generate_model: false\n");
        // generate_model false together with this id makes Nexo use the JSON written under
        // models/furniture instead of generating its own model.
        sb.append("    model: betterbanners:furniture/").append(baseName).append("_standing\n");
        sb.append("  Mechanics:\n");
        sb.append("    furniture:\n");
        sb.append("      type: DISPLAY_ENTITY\n");
        sb.append("      display:\n");
        sb.append("        type: ITEM\n");
        sb.append("      hitbox:\n");
        // The standing hitbox is narrow and two blocks tall, matching a pole that reaches y 32 in
        // model units.
        sb.append("        width: 0.6\n");
        sb.append("        height: 2.0\n");
        sb.append("      block_sounds:\n");
        sb.append("        place_sound: block.wood.place\n");
        sb.append("        break_sound: block.wood.break\n\n");

        // 2. Wall Mounted Banner Model
        sb.append(baseName).append("_wall:\n");
        sb.append("  itemname: \"<gradient:#55ff55:#00aa00>Royal Wall ").append(cut.getDisplayName()).append("</gradient>\"\n");
        sb.append("  material: LEATHER_HORSE_ARMOR\n");
        sb.append("  color: ").append(color).append("\n");
        sb.append("  Pack:\n");
        sb.append("    generate_model: false\n");
        sb.append("    model: betterbanners:furniture/").append(baseName).append("_wall\n");
        sb.append("  Mechanics:\n");
        sb.append("    furniture:\n");
        sb.append("      type: DISPLAY_ENTITY\n");
        sb.append("      display:\n");
        sb.append("        type: ITEM\n");
        sb.append("      hitbox:\n");
        // The wall hitbox is wider and shorter, matching the 18-unit bar with the 20-unit cloth
        // below it.
        sb.append("        width: 0.8\n");
        sb.append("        height: 1.6\n");
        sb.append("      block_sounds:\n");
        sb.append("        place_sound: block.wood.place\n");
        sb.append("        break_sound: block.wood.break\n");

        return sb.toString();
    }

    /**
     * Fills a 32x32 cloth texture, outlines the front and back areas, then clears the texels
     * outside the cut in both areas so they render transparent.
     */
    private static BufferedImage generateDyeableClothTexture(BannerCut cut) {
        int w = 32;
        int h = 32;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();

        // Default white-cream cloth interior
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Subtle fabric texture pattern
                int shade = 235 + ((x * 7 + y * 13) % 20);
                int argb = (255 << 24) | (shade << 16) | (shade << 8) | shade;
                img.setRGB(x, y, argb);
            }
        }

        // Outline on the map sections to indicate inner boundaries
        g2d.setColor(new Color(190, 190, 190, 255));
        // drawRect(1,1,13,27) covers pixels 1..14 by 1..28, a 14x28 area that matches the north
        // face UV (0.5,0.5)-(7.5,14.5) in 0-16 units; keep the two in step.
        g2d.drawRect(1, 1, 13, 27); // Front face map
        // Starts at x=15, so its 14 columns end at x=28 and match the south face UV
        // (7.5,0.5)-(14.5,14.5).
        g2d.drawRect(15, 1, 13, 27); // Back face map

        // Mask pixels outside custom shape cuts (transparent)
        if (cut != null && cut != BannerCut.RECTANGLE) {
            // The loop walks the 14x28 inner grid that both outlines enclose, so the mask uses the
            // same dimensions as the north and south UVs.
            for (int y = 0; y < 28; y++) {
                for (int x = 0; x < 14; x++) {
                    // Sampling at the cell centre keeps nx and ny strictly inside 0..1, e.g. x=0
                    // gives 0.0357 and x=13 gives 0.964.
                    double nx = (x + 0.5) / 14.0;
                    double ny = (y + 0.5) / 28.0;

                    if (!cut.isInside(nx, ny)) {
                        // One cut test clears the same cell in both areas, so the front and back
                        // silhouettes always match.
                        img.setRGB(1 + x, 1 + y, 0x00000000); // Front side transparent cut
                        img.setRGB(15 + x, 1 + y, 0x00000000); // Back side transparent cut
                    }
                }
            }
        }

        // The Graphics2D context was used only for the two outlines; the mask above writes pixels
        // with setRGB and needs no context.
        g2d.dispose();
        return img;
    }

    /**
     * Paints every texel of a 32x32 image with a wood, grey or metal tone chosen by position; the
     * first matching branch wins.
     */
    private static BufferedImage generateStandTexture() {
        int w = 32;
        int h = 32;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        // Base wood colors
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                // This branch is tested first, so columns 10 to 13 are pole wood on every row,
                // including rows 0 to 4, where the metal rule would otherwise also claim column
                // 13.
                if (x >= 10 && x <= 13) { // Poles
                    int woodR = 140 + ((y * 3) % 25);
                    int woodG = 100 + ((y * 3) % 20);
                    int woodB = 60 + ((y * 3) % 15);
                    img.setRGB(x, y, (255 << 24) | (woodR << 16) | (woodG << 8) | woodB);
                } else if (x >= 6 && x <= 9 && y >= 0 && y <= 4) { // Base Stand
                    int baseR = 100 + ((x + y) % 15);
                    int baseG = 100 + ((x + y) % 15);
                    int baseB = 105 + ((x + y) % 15);
                    img.setRGB(x, y, (255 << 24) | (baseR << 16) | (baseG << 8) | baseB);
                } else if (x >= 13 && y <= 4) { // Metal hardware
                    int ironR = 180 + ((x + y) % 30);
                    int ironG = 180 + ((x + y) % 30);
                    int ironB = 190 + ((x + y) % 30);
                    img.setRGB(x, y, (255 << 24) | (ironR << 16) | (ironG << 8) | ironB);
                } else {
                    // Homogeneous wood
                    int bgR = 115 + ((x * 5 + y * 7) % 20);
                    // Red ranges 115 to 134, green 82 to 96 and blue 48 to 57, so the fallback
                    // stays a brown wood tone.
                    int bgG = 82 + ((x * 5 + y * 7) % 15);
                    int bgB = 48 + ((x * 5 + y * 7) % 10);
                    img.setRGB(x, y, (255 << 24) | (bgR << 16) | (bgG << 8) | bgB);
                }
            }
        }
        return img;
    }

    /**
     * Try-with-resources closes the stream, which also writes the ZIP central directory, even when
     * a copy fails.
     */
    private static void zipDirectory(File sourceDir, File zipFile) throws IOException {
        // Entries are named relative to sourceDir, so the archive's top level holds pack/ and
        // plugins/ directly rather than the export folder.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zipFolderRecursive(sourceDir, sourceDir, zos);
        }
    }

    private static void zipFolderRecursive(File root, File source, ZipOutputStream zos) throws IOException {
        File[] files = source.listFiles();
        // listFiles returns null for a directory it cannot read; that branch is skipped instead of
        // failing the whole archive.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                zipFolderRecursive(root, file, zos);
            } else {
                // Backslashes are replaced so entry names use forward slashes on every platform,
                // as ZIP paths require.
                String relativePath = root.toPath().relativize(file.toPath()).toString().replace("\\", "/");
                zos.putNextEntry(new ZipEntry(relativePath));
                // Each file is streamed into the open entry, and closeEntry must follow before the
                // next putNextEntry; only files get entries, so an empty directory would not
                // appear in the zip.
                Files.copy(file.toPath(), zos);
                zos.closeEntry();
            }
        }
    }
}
