package bons.furious.mixin.curios;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotAttribute;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability;

/// Replaces Curios's invalidation of cached slot modifiers on the inventory
/// wrapper.
@Mixin(value = CurioInventoryCapability.CurioInventoryWrapper.class, remap = false)
public abstract class CurioInventoryWrapperMixin {

    /// Curios's slot handlers by identifier.
    @Shadow
    Map<String, ICurioStacksHandler> curios;

    /// The invalidation requires the same owner Curios uses while building each
    /// slot context.
    @Shadow
    public abstract LivingEntity getWearer();

    /// Collects the slot modifiers of every equipped stack in handlers with
    /// cached modifiers, then removes them from the named handlers' caches and
    /// clears those caches. The map is only created once something is collected.
    @Overwrite
    public void clearCachedSlotModifiers() {
        // Stays null while nothing is collected, so the common case allocates no map and skips the
        // second pass.
        Map<String, Set<AttributeModifier>> dirty = null;
        for (Map.Entry<String, ICurioStacksHandler> entry : this.curios.entrySet()) {
            ICurioStacksHandler handler = entry.getValue();
            // A handler with an empty cache has nothing to invalidate, so its stacks are not
            // scanned.
            if (handler.getCachedModifiers().isEmpty()) {
                continue;
            }
            IDynamicStackHandler stacks = handler.getStacks();
            NonNullList<Boolean> renders = handler.getRenders();
            String identifier = entry.getKey();
            for (int slot = 0; slot < stacks.getSlots(); slot++) {
                ItemStack stack = stacks.getStackInSlot(slot);
                if (stack.m_41619_()) {
                    continue;
                }
                // The render flag falls back to false when the renders list is shorter than the
                // slot count, which avoids an index error.
                SlotContext context = new SlotContext(
                        identifier,
                        this.getWearer(),
                        slot,
                        false,
                        renders.size() > slot && renders.get(slot)
                );
                Multimap<Attribute, AttributeModifier> attributes =
                        CuriosApi.getAttributeModifiers(
                                context,
                                CuriosApi.getSlotUuid(context),
                                stack
                        );
                // Only slot attributes are collected. Each is keyed by the identifier it names,
                // which may differ from the handler being scanned.
                for (Attribute attribute : attributes.keySet()) {
                    if (attribute instanceof SlotAttribute slotAttribute) {
                        dirty = ac$collectSlotModifiers(
                                dirty,
                                slotAttribute.getIdentifier(),
                                attributes.get(attribute)
                        );
                    }
                }
            }
        }
        if (dirty == null) {
            return;
        }
        // Remove the collected modifiers from the live cache before clearing it.
        for (Map.Entry<String, Set<AttributeModifier>> entry : dirty.entrySet()) {
            // A collected identifier with no matching handler is skipped.
            ICurioStacksHandler handler = this.curios.get(entry.getKey());
            if (handler == null) {
                continue;
            }
            for (AttributeModifier modifier : (Collection<AttributeModifier>) entry.getValue()) {
                handler.getCachedModifiers().remove(modifier);
            }
            // Only handlers named by a collected slot attribute are cleared. A scanned handler
            // keeps its cache unless some attribute names it.
            handler.clearCachedModifiers();
        }
    }

    /// Adds the modifiers under the identifier, creating the map and the set
    /// lazily; empty collections leave the map unchanged.
    @Unique
    private static <T> Map<String, Set<T>> ac$collectSlotModifiers(Map<String, Set<T>> collected,
                                                                   String identifier,
                                                                   Collection<T> modifiers) {
        // A null collection fails here even in cases where the map would otherwise be returned
        // unchanged.
        Objects.requireNonNull(modifiers);
        if (modifiers.isEmpty()) {
            return collected;
        }
        if (collected == null) {
            // Guava sizes the map so that about 12 identifiers fit without rehashing.
            collected = Maps.newHashMapWithExpectedSize(12);
        }
        Set<T> values = collected.get(identifier);
        if (values == null) {
            // Only store the new set if something was added to it.
            Set<T> fresh = Sets.newHashSetWithExpectedSize(2);
            // The set starts empty and the modifiers are non-empty here, so addAll returns true
            // and the set is stored.
            if (fresh.addAll(modifiers)) {
                collected.put(identifier, fresh);
            }
        } else {
            // Duplicates from several stacks collapse in the set, so each modifier is removed
            // once.
            values.addAll(modifiers);
        }
        return collected;
    }
}
