// Stand-in for Minecraft's net.minecraft.SystemReport, written from this mod's calls.
// The report's details, in the order they were set.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class SystemReport {
    private final Map<String, String> entries = new LinkedHashMap<>();

    /** setDetail */
    public void m_143519_(String identifier, String value) {
        entries.put(identifier, value);
    }
}
