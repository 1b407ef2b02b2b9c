// Stand-in for Curios' top.theillusivec4.curios.common.inventory.CurioStacksHandler, written from this mod's calls.
package top.theillusivec4.curios.common.inventory;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CurioStacksHandler implements ICurioStacksHandler {
    private final DynamicStackHandler stackHandler;
    private final NonNullList<Boolean> renders;
    private boolean update;

    /**
     * Curios builds this handler for an owner and slot type and gives it a cosmetic stack handler
     * too; here only the slot count is taken.
     */
    public CurioStacksHandler(int slots) {
        stackHandler = new DynamicStackHandler(slots);
        renders = NonNullList.m_122780_(slots, true);
    }

    @Override
    public IDynamicStackHandler getStacks() {
        return stackHandler;
    }

    @Override
    public NonNullList<Boolean> getRenders() {
        return renders;
    }

    private final Set<AttributeModifier> cachedModifiers = new HashSet<>();

    @Override
    public Set<AttributeModifier> getCachedModifiers() {
        return cachedModifiers;
    }

    @Override
    public void clearCachedModifiers() {
        cachedModifiers.clear();
    }
}
