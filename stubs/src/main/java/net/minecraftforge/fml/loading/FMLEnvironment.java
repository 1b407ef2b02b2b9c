// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment, written from this mod's calls.
// The launcher sets the side.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
