// Stand-in for Minecraft's net.minecraft.server.packs.resources.IoSupplier, written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
