// Stand-in for L2Hostility's dev.xkmc.l2hostility.content.capability.mob.MobTraitCap, written from this mod's calls.
package dev.xkmc.l2hostility.content.capability.mob;

import net.minecraftforge.common.capabilities.Capability;

public class MobTraitCap {
    public static final Capability<MobTraitCap> CAPABILITY = new Capability<>("MobTraitCap.CAPABILITY");
}
