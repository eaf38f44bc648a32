/*
 * Checks that the generated R class matches the resource table aapt builds. The test packages the
 * manifest and resources, parses the dump's spec lines into an id-to-"type/name" map, builds the
 * same map from R's nested classes, and asserts the two are equal.
 */
package com.zaldarex.blockhero;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class RTest {
    /**
     * Merges stderr into stdout and reads it all before waiting, so a full pipe cannot stall the
     * process; a nonzero exit fails with that output.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    @Test
    public void everyIdNamesThePackagedResource() throws Exception {
        new File("target").mkdirs();
        run("aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
                "-F", "target/resources.ap_");
        Map<Integer, String> packaged = new TreeMap<>();
        Matcher spec = Pattern.compile("spec resource 0x(\\w+) com\\.zaldarex\\.blockhero:(\\w+/\\w+):")
                .matcher(run("aapt", "dump", "resources", "target/resources.ap_"));
        while (spec.find()) {
            // Ids are parsed as hex, so "7f020000" becomes 2130837504.
            packaged.put(Integer.parseUnsignedInt(spec.group(1), 16), spec.group(2));
        }
        Map<Integer, String> declared = new TreeMap<>();
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                declared.put(field.getInt(null), type.getSimpleName() + "/" + field.getName());
            }
        }
        assertEquals(declared, packaged);
    }
}
