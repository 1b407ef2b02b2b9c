// Stand-in for Curios's top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler, written from this mod's calls.
package top.theillusivec4.curios.api.type.inventory;

import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Curios' interface has more, such as getCosmeticStacks.
 */
public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    NonNullList<Boolean> getRenders();

    Set<AttributeModifier> getCachedModifiers();

    void clearCachedModifiers();
}
