// Stand-in for Curios' top.theillusivec4.curios.api.type.capability.ICuriosItemHandler, written from this mod's calls.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();

    void setCurios(Map<String, ICurioStacksHandler> curios);

    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);

    List<SlotResult> findCurios(Predicate<ItemStack> filter);

    /** Every slot of every curio type as one inventory. */
    IItemHandlerModifiable getEquippedCurios();
}
