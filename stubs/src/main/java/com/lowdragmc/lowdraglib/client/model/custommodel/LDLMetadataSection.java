// Stand-in for LDLib's com.lowdragmc.lowdraglib.client.model.custommodel.LDLMetadataSection, written from this mod's calls.
package com.lowdragmc.lowdraglib.client.model.custommodel;

public class LDLMetadataSection {
    /** The section of a sprite without LDLib metadata. */
    public static final LDLMetadataSection MISSING = new LDLMetadataSection();
}
