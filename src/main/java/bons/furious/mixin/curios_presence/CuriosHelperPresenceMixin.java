/*
 * Wraps three item-keyed lookups of Curios' CuriosHelper and forwards each call to
 * CuriosItemLookups: the equipped triple, the first slot result and the list of all slot results.
 * Each call passes the helper itself, the call's arguments and the operation that runs the wrapped
 * body. Because CuriosItemLookups receives that operation, it can still run CuriosHelper's own
 * search.
 */
package bons.furious.mixin.curios_presence;

import bons.furious.patch.curios_presence.CuriosItemLookups;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.spongepowered.asm.mixin.Mixin;

import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.common.CuriosHelper;

/// Routes CuriosHelper's by-item lookups through the shared item lookups.
@Mixin(value = CuriosHelper.class, remap = false)
public abstract class CuriosHelperPresenceMixin {

    /**
     * Wraps the whole method, so every caller goes through here. The result keeps the stock
     * Optional of a String, Integer, ItemStack triple.
     */
    @WrapMethod(method = "findEquippedCurio(Lnet/minecraft/world/item/Item;Lnet/minecraft/world/entity/LivingEntity;)Ljava/util/Optional;")
    private Optional<ImmutableTriple<String, Integer, ItemStack>> bons$presenceEquipped(
            Item item, LivingEntity wearer,
            Operation<Optional<ImmutableTriple<String, Integer, ItemStack>>> operation) {
        return CuriosItemLookups.helperEquipped(this, item, wearer, operation);
    }

    /**
     * This target takes the wearer first and then the item, the reverse of findEquippedCurio. The
     * handler keeps the target's order to match its descriptor.
     */
    @WrapMethod(method = "findFirstCurio(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/Item;)Ljava/util/Optional;")
    private Optional<SlotResult> bons$presenceFirst(LivingEntity wearer, Item item, Operation<Optional<SlotResult>> operation) {
        return CuriosItemLookups.helperFirst(this, wearer, item, operation);
    }

    /**
     * The list returned here is whatever CuriosItemLookups.helperAll hands back.
     */
    @WrapMethod(method = "findCurios(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/Item;)Ljava/util/List;")
    private List<SlotResult> bons$presenceAll(LivingEntity wearer, Item item, Operation<List<SlotResult>> operation) {
        return CuriosItemLookups.helperAll(this, wearer, item, operation);
    }
}
