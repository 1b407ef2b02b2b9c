// Stand-in for Botania's vazkii.botania.forge.internal_caps.ForgeInternalEntityCapabilities, written from this mod's calls.
package vazkii.botania.forge.internal_caps;

import net.minecraftforge.common.capabilities.Capability;

public class ForgeInternalEntityCapabilities {
    public static final Capability<ForgeInternalEntityCapabilities> LOONIUM_DROP = new Capability<>("ForgeInternalEntityCapabilities.LOONIUM_DROP");
}
