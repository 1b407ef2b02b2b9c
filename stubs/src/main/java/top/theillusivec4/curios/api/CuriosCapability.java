// Stand-in for Curios' top.theillusivec4.curios.api.CuriosCapability, written from this mod's calls.
package top.theillusivec4.curios.api;

import net.minecraftforge.common.capabilities.Capability;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosCapability {
    public static final Capability<ICuriosItemHandler> INVENTORY = new Capability<>("curios:inventory");
}
