// Stand-in for Curios' top.theillusivec4.curios.api.CuriosApi, written from this mod's calls.
package top.theillusivec4.curios.api;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.mixin.CuriosImplMixinHooks;

public class CuriosApi {
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return CuriosImplMixinHooks.getCuriosInventory(entity);
    }

    /** The slot types of the entity's type (slot configuration is not modelled here: none). */
    public static Map<String, ISlotType> getEntitySlots(LivingEntity entity) {
        return Map.of();
    }
}
