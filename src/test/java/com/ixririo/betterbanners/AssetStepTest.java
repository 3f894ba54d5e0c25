package com.ixririo.betterbanners;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S1's asset step: the constructor copies and resizes the files it finds in the working directory and
 * calls GifEncoder. The working directory can't change in-process, so the program is started in a child
 * JVM (same class path, mixin agent attached) inside a scratch directory. Its paths are Windows-style:
 * on Linux "Images\x.png" is one file name, and so are the copies' destinations.
 */
class AssetStepTest {
    /**
     * Each test gets a new scratch directory, so files left by an earlier run cannot satisfy the
     * checks.
     */
    @TempDir
    Path dir;

    /**
     * One pixel per column on a diagonal that wraps at the height, so no two sizes encode to the
     * same bytes and each copy can be matched to its source.
     */
    private static byte[] image(int width, int height, String format) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) image.setRGB(x, x % height, 0xFF3366);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private void write(String name, byte[] bytes) throws Exception {
        Path file = dir.resolve(name);
        // For a backslash name on Linux the parent is the scratch directory itself; only the
        // forward-slash names create a real Images folder.
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    private BufferedImage read(String name) throws Exception {
        return ImageIO.read(dir.resolve(name).toFile());
    }

    /**
     * The child reuses this JVM's first -javaagent argument, so the test fails at once if it was
     * started without one.
     */
    private void start() throws Exception {
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(arg -> arg.startsWith("-javaagent:")).findFirst().orElseThrow();
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent,
                "-cp", System.getProperty("java.class.path"), "net.neoforged.fml.loading.Example")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // A non-zero exit puts the child's combined output in the failure message.
        assertEquals(0, process.exitValue(), Files.readString(dir.resolve("out.log")));
    }

    @Test
    void theConstructorCopiesResizesAndBuildsTheAnimatedIcon() throws Exception {
        byte[] icon = image(40, 40, "jpg");
        byte[] imagine = image(32, 32, "png");
        byte[] custom = image(16, 16, "png");
        byte[] small = image(64, 64, "png");
        write("BetterBannersIcon.jpg", icon);
        write("Images\\2026-08-15_05.14.28.png", image(1024, 600, "png"));
        write("BlockBench\\ImagineLoom\\texture.png", imagine);
        write("BlockBench\\CustomLoom\\texture.png", custom);
        write("Images/a_big.png", image(800, 600, "png"));
        write("Images/b_small.png", small);
        // A one-megabyte file of zeros stands where icon.gif is written, so the check on its last
        // byte shows the old content is gone.
        write("Images/icon.gif", new byte[1 << 20]);

        start();

        assertArrayEquals(icon, Files.readAllBytes(dir.resolve("src\\main\\resources\\betterbanners.png")));
        // Copied beside the build's neoforge folder only when that folder exists.
        assertFalse(Files.exists(dir.resolve("..\\neoforge\\src\\main\\resources\\betterbanners.png")));

        // The screenshot is rewritten at 512x512, and written again as icon.png beside it.
        for (String name : List.of("Images\\2026-08-15_05.14.28.png", "icon.png")) {
            assertEquals(512, read(name).getWidth());
            assertEquals(512, read(name).getHeight());
        }

        // Both textures land under every one of these five roots.
        for (String root : List.of("src\\main\\resources", "..\\neoforge\\src\\main\\resources", "..\\fabric\\src\\main\\resources",
                "build\\resources\\main", "..\\neoforge\\build\\resources\\main")) {
            String textures = root + "\\assets\\betterbanners\\textures\\block\\";
            assertArrayEquals(imagine, Files.readAllBytes(dir.resolve(textures + "imagine_loom.png")));
            assertArrayEquals(custom, Files.readAllBytes(dir.resolve(textures + "custom_loom.png")));
        }

        // GifEncoder: a looping 512x512 frame per image in Images, then the large image shrunk, the small one left.
        try (ImageInputStream in = ImageIO.createImageInputStream(dir.resolve("Images/icon.gif").toFile())) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            // Passing true makes the reader scan the whole stream, so frames after the first are
            // counted too.
            assertEquals(2, reader.getNumImages(true));
            for (int i = 0; i < 2; i++) {
                assertEquals(512, reader.getWidth(i));
                assertEquals(512, reader.getHeight(i));
            }
        }
        // An older, longer icon.gif is replaced, not written over: the file ends at the GIF trailer.
        byte[] gif = Files.readAllBytes(dir.resolve("Images/icon.gif"));
        assertEquals(0x3B, gif[gif.length - 1]);
        // The 800-wide image is rewritten at 512; the 64x64 one keeps its bytes.
        assertEquals(512, read("Images/a_big.png").getWidth());
        assertArrayEquals(small, Files.readAllBytes(dir.resolve("Images/b_small.png")));
    }
}
