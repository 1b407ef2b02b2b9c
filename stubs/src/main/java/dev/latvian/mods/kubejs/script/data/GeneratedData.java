// Stand-in for KubeJS's dev.latvian.mods.kubejs.script.data.GeneratedData, written from this mod's calls.
package dev.latvian.mods.kubejs.script.data;

import java.io.InputStream;

import net.minecraft.server.packs.resources.IoSupplier;

public abstract class GeneratedData implements IoSupplier<InputStream> {
}
