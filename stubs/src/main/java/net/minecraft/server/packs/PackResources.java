// Stand-in for Minecraft's net.minecraft.server.packs.PackResources, written from this mod's calls.
package net.minecraft.server.packs;

public interface PackResources {
    /** Receives each resource a listing finds. */
    interface ResourceOutput extends java.util.function.BiConsumer<net.minecraft.resources.ResourceLocation, net.minecraft.server.packs.resources.IoSupplier<java.io.InputStream>> {
    }
}
