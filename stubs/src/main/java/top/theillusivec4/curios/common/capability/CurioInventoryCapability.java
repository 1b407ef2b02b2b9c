// Stand-in for Curios's top.theillusivec4.curios.common.capability.CurioInventoryCapability, written from this mod's calls.
package top.theillusivec4.curios.common.capability;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import java.util.ArrayList;
import net.minecraftforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CurioInventoryCapability {
    public static class CurioInventoryWrapper implements ICuriosItemHandler {
        Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        LivingEntity wearer;

        /**
         * The curio map starts empty here and nothing fills it; Curios resets the wrapper from the
         * entity's slot types.
         */
        public CurioInventoryWrapper(LivingEntity wearer) {
            this.wearer = wearer;
        }

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            return curios;
        }

        @Override
        public void setCurios(Map<String, ICurioStacksHandler> curios) {
            this.curios = curios;
        }

        /** Curios' own lookups (their walk is not modelled here: nothing found). */
        @Override
        public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
            return Optional.empty();
        }

        @Override
        public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
            return List.of();
        }

        public Optional<SlotResult> findFirstCurio(Item item) {
            return Optional.empty();
        }

        public List<SlotResult> findCurios(Item item) {
            return List.of();
        }

        /** Every slot of every curio type, in the map's order, as one inventory. */
        @Override
        public IItemHandlerModifiable getEquippedCurios() {
            List<IDynamicStackHandler> stacks = new ArrayList<>();
            for (ICurioStacksHandler handler : curios.values()) stacks.add(handler.getStacks());
            return new IItemHandlerModifiable() {
                @Override
                public int getSlots() {
                    int slots = 0;
                    for (IDynamicStackHandler handler : stacks) slots += handler.getSlots();
                    return slots;
                }

                @Override
                public ItemStack getStackInSlot(int slot) {
                    for (IDynamicStackHandler handler : stacks) {
                        if (slot < handler.getSlots()) return handler.getStackInSlot(slot);
                        slot -= handler.getSlots();
                    }
                    return ItemStack.f_41583_;
                }
            };
        }
    }

    /**
     * Only hands out the capability: nothing is saved or loaded, unlike Curios' serializable
     * provider.
     */
    public static class Provider implements ICapabilityProvider {
        final LivingEntity wearer;
        final LazyOptional<ICuriosItemHandler> optional;

        public Provider(LivingEntity wearer) {
            this.wearer = wearer;
            ICuriosItemHandler handler = new CurioInventoryWrapper(wearer);
            this.optional = LazyOptional.of(() -> handler);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return cap == CuriosCapability.INVENTORY ? optional.cast() : LazyOptional.empty();
        }
    }
}
