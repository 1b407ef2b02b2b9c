// Stand-in for Immersive Armors's immersive_armors.Main, written from this mod's calls.
package immersive_armors;

import net.minecraft.resources.ResourceLocation;

public final class Main {
    public static final String MOD_ID = "immersive_armors";

    /** An id in the mod's namespace. */
    public static ResourceLocation locate(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
