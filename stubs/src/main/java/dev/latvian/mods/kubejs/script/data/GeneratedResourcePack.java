// Stand-in for KubeJS's dev.latvian.mods.kubejs.script.data.GeneratedResourcePack, written from this mod's calls.
package dev.latvian.mods.kubejs.script.data;

import net.minecraft.server.packs.PackResources;

public abstract class GeneratedResourcePack implements PackResources {
}
