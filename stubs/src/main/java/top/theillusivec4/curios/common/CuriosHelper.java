// Stand-in for Curios' top.theillusivec4.curios.common.CuriosHelper, written from this mod's calls.
package top.theillusivec4.curios.common;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.apache.commons.lang3.tuple.ImmutableTriple;
import top.theillusivec4.curios.api.SlotResult;

/** Curios' helper lookups (their walks are not modelled here: nothing found). */
public class CuriosHelper {
    /**
     * Curios searches the wearer's equipped curio stacks and gives the first match with its slot
     * id and index.
     */
    public Optional<ImmutableTriple<String, Integer, ItemStack>> findEquippedCurio(Item item, LivingEntity wearer) {
        return Optional.empty();
    }

    public Optional<ImmutableTriple<String, Integer, ItemStack>> findEquippedCurio(Predicate<ItemStack> filter, LivingEntity wearer) {
        return Optional.empty();
    }

    public Optional<SlotResult> findFirstCurio(LivingEntity wearer, Item item) {
        return Optional.empty();
    }

    public Optional<SlotResult> findFirstCurio(LivingEntity wearer, Predicate<ItemStack> filter) {
        return Optional.empty();
    }

    public List<SlotResult> findCurios(LivingEntity wearer, Item item) {
        return List.of();
    }

    public List<SlotResult> findCurios(LivingEntity wearer, Predicate<ItemStack> filter) {
        return List.of();
    }
}
