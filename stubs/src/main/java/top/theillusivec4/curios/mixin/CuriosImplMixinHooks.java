// Stand-in for Curios' top.theillusivec4.curios.mixin.CuriosImplMixinHooks, written from this mod's calls.
package top.theillusivec4.curios.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosImplMixinHooks {
    /** The entity's Curios inventory capability. */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return entity.getCapability(CuriosCapability.INVENTORY);
    }
}
