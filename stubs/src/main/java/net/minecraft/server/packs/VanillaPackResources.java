// Stand-in for Minecraft's net.minecraft.server.packs.VanillaPackResources, written from this mod's calls.
package net.minecraft.server.packs;

public class VanillaPackResources implements PackResources {
    /** listResources (nothing to list here). */
    @Override
    public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
    }
}
