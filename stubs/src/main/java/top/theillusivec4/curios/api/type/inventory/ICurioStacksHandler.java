// Stand-in for Curios' top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler, written from this mod's calls.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.core.NonNullList;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    NonNullList<Boolean> getRenders();
}
