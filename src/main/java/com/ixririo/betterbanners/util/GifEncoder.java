package com.ixririo.betterbanners.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Builds the animated mod icon and shrinks oversized screenshots in the Images folder, for the
 * asset step of the mod constructor.
 */
public class GifEncoder {
    /**
     * Every frame and rewritten image becomes 512 by 512, whatever its aspect ratio.
     */
    private static final int SIZE = 512;
    /**
     * GIF delays count hundredths of a second, so each frame shows for one second.
     */
    private static final int FRAME_DELAY_CS = 100;

    /**
     * Writes icon.gif into the Images folder, one 512x512 frame per image there, looping forever.
     */
    public static void buildAnimatedIcon() throws Exception {
        File dir = imagesDir();
        // Only .png, .jpg and .jpeg files are listed, so an existing icon.gif never becomes a
        // frame.
        File[] images = listImages(dir);
        // With no images, nothing is written and an old icon.gif stays.
        if (images.length == 0) {
            return;
        }
        // The JDK ships a GIF writer. next() throws if none is registered.
        ImageWriter writer = ImageIO.getImageWritersBySuffix("gif").next();
        File out = new File(dir, "icon.gif");
        // The image stream writes over an old file without truncating it: start from none.
        out.delete();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            boolean first = true;
            for (File file : images) {
                BufferedImage img = ImageIO.read(file);
                // Files ImageIO cannot read are skipped. If none can be read, the GIF has no
                // frames.
                if (img == null) {
                    continue;
                }
                BufferedImage frame = resize(img);
                writer.writeToSequence(new IIOImage(frame, null, frameMetadata(writer, frame, first)), null);
                // Only the first frame carries the loop block.
                first = false;
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }

    /**
     * Rewrites every image in the Images folder that is wider or taller than 512 pixels, or
     * larger than 256 KiB, as a 512x512 copy in its own format.
     */
    public static void compressLargeImages() throws Exception {
        for (File file : listImages(imagesDir())) {
            BufferedImage img = ImageIO.read(file);
            // 256 KiB is 262144 bytes. Either limit alone triggers a rewrite, and the file is
            // overwritten in place.
            if (img != null && (img.getWidth() > SIZE || img.getHeight() > SIZE || file.length() > 256 * 1024)) {
                String name = file.getName();
                // The format name is the file extension, such as png, jpg or jpeg, all names
                // ImageIO knows.
                ImageIO.write(resize(img), name.substring(name.lastIndexOf('.') + 1), file);
            }
        }
    }

    // Same lookup as the mod constructor: the parent directory first, then the working directory.
    private static File imagesDir() {
        File dir = new File("..\\Images");
        return dir.isDirectory() ? dir : new File("Images");
    }

    private static File[] listImages(File dir) {
        File[] files = dir.listFiles((d, name) -> {
            String lower = name.toLowerCase();
            return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        });
        if (files == null) {
            return new File[0];
        }
        // Frames follow the alphabetical order of the file names.
        Arrays.sort(files);
        return files;
    }

    private static BufferedImage resize(BufferedImage orig) {
        // The copy has no alpha channel, so transparent pixels come out black.
        BufferedImage resized = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = resized.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(orig, 0, 0, SIZE, SIZE, null);
        g.dispose();
        return resized;
    }

    private static IIOMetadata frameMetadata(ImageWriter writer, BufferedImage frame, boolean first) throws Exception {
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
        String format = meta.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
        IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
        // Frames are opaque and cover the whole image, so each one fully replaces the last.
        gce.setAttribute("disposalMethod", "none");
        gce.setAttribute("userInputFlag", "FALSE");
        gce.setAttribute("transparentColorFlag", "FALSE");
        gce.setAttribute("delayTime", Integer.toString(FRAME_DELAY_CS));
        // Ignored, because transparentColorFlag is FALSE.
        gce.setAttribute("transparentColorIndex", "0");
        root.appendChild(gce);
        if (first) {
            // NETSCAPE2.0 block: loop count 0 means the animation repeats forever.
            IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
            IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
            loop.setAttribute("applicationID", "NETSCAPE");
            loop.setAttribute("authenticationCode", "2.0");
            loop.setUserObject(new byte[]{1, 0, 0});
            apps.appendChild(loop);
            root.appendChild(apps);
        }
        // Merging adds these nodes to the writer's default metadata for the frame.
        meta.mergeTree(format, root);
        return meta;
    }
}
