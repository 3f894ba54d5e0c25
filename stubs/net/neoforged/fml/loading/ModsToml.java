// Stands in for FML's reading of META-INF/neoforge.mods.toml: plain key = "value" lines under [[table]] headers.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ModsToml {
    public static final String PATH = "META-INF/neoforge.mods.toml";

    private ModsToml() {}

    /** Where the descriptors are: one per mod file on the class path. */
    public static List<URL> files() {
        try {
            return Collections.list(ModsToml.class.getClassLoader().getResources(PATH));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every string value of {@code key} inside a {@code [[table]]} entry, in every descriptor. */
    public static List<String> values(String table, String key) {
        List<String> out = new ArrayList<>();
        for (URL file : files()) {
            out.addAll(values(file, table, key));
        }
        return out;
    }

    static List<String> values(URL file, String table, String key) {
        List<String> out = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(file.openStream(), StandardCharsets.UTF_8))) {
            String current = "";
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    // Single and double brackets are both stripped here, so a [table] header and a
                    // [[table]] header select the same table, which a TOML parser keeps apart.
                    current = line.replaceAll("[\\[\\]]", "").strip();
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0 || !current.equals(table) || !line.substring(0, eq).strip().equals(key)) continue;
                String value = line.substring(eq + 1).strip();
                // Only quoted strings are read, and only up to the next matching quote, so
                // numbers, booleans, arrays, escapes and triple-quoted strings are not taken as
                // TOML would take them.
                if (value.length() >= 2 && (value.startsWith("\"") || value.startsWith("'"))) {
                    out.add(value.substring(1, value.indexOf(value.charAt(0), 1)));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
