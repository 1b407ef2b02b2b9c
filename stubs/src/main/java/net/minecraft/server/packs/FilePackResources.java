// Stand-in for Minecraft's net.minecraft.server.packs.FilePackResources, written from this mod's calls.
package net.minecraft.server.packs;

public class FilePackResources implements PackResources {
    /** listResources: walks the zip's entries (no zip here). */
    public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
    }
}
