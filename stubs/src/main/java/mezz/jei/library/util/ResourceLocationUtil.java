// Stand-in for JEI's mezz.jei.library.util.ResourceLocationUtil, written from this mod's calls.
package mezz.jei.library.util;

import net.minecraft.resources.ResourceLocation;

public final class ResourceLocationUtil {
    private ResourceLocationUtil() {
    }

    /** The path with every character a resource path may not hold made '_'. */
    public static String sanitizePath(String path) {
        StringBuilder clean = new StringBuilder(path.length());
        for (char c : path.toCharArray()) {
            clean.append(ResourceLocation.m_135828_(c) ? c : '_');
        }
        return clean.toString();
    }
}
