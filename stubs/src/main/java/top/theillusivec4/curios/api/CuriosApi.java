// Stand-in for Curios's top.theillusivec4.curios.api.CuriosApi, written from this mod's calls.
package top.theillusivec4.curios.api;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.mixin.CuriosImplMixinHooks;

public final class CuriosApi {
    private CuriosApi() {
    }

    /** The stack's modifiers in the slot: its item's own, when the item is a curio. */
    public static Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        // Only the item's own modifiers come back here; Curios also adds modifiers stored on the
        // stack and lets an event change the result.
        if (stack.m_41720_() instanceof ICurioItem curio) return curio.getAttributeModifiers(slotContext, uuid, stack);
        return LinkedHashMultimap.create();
    }

    /** The slot's uuid, from its identifier and index. */
    public static UUID getSlotUuid(SlotContext slotContext) {
        return UUID.nameUUIDFromBytes((slotContext.identifier() + slotContext.index()).getBytes(StandardCharsets.UTF_8));
    }

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return CuriosImplMixinHooks.getCuriosInventory(entity);
    }

    /** The slot types of the entity's type (slot configuration is not modelled here: none). */
    public static Map<String, ISlotType> getEntitySlots(LivingEntity entity) {
        return Map.of();
    }
}
