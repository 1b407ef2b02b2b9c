// Stand-in for Punchy's punchy.client.model.ResourcePackGeoRegistry, written from this mod's calls.
package punchy.client.model;

import net.minecraft.server.packs.resources.ResourceManager;

public class ResourcePackGeoRegistry {
    /** Scans the resource packs' geo and bone files; resource loading is engine work, so nothing is read here. */
    public static void load(ResourceManager resourceManager) {
    }
}
