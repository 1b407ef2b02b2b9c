// Stand-in for Minecraft's net.minecraft.server.packs.PackResources, written from this mod's calls.
package net.minecraft.server.packs;

public interface PackResources {
    /** Receives each resource a listing finds. */
    interface ResourceOutput {
    }
}
