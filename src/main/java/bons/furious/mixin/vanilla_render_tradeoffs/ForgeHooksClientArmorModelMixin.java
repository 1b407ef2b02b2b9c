/*
 * Wraps Forge's getArmorModel so that every call goes through ArmorBakeReuse.armorModel with the
 * entity, stack, slot, parent model and original hook. The EntityModelSet mixin checks
 * ArmorBakeReuse.active() to tell whether a layer bake happens inside this scope.
 */
package bons.furious.mixin.vanilla_render_tradeoffs;

import bons.furious.patch.vanilla_render_tradeoffs.ArmorBakeReuse;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Opens the {@link ArmorBakeReuse} scope around Forge's armour-model hook.
 */
@Mixin(value = ForgeHooksClient.class, remap = false)
public abstract class ForgeHooksClientArmorModelMixin {

    /**
     * The full descriptor pins the single overload taking an entity, a stack, a slot and a
     * HumanoidModel.
     */
    @WrapMethod(method = "getArmorModel(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/EquipmentSlot;Lnet/minecraft/client/model/HumanoidModel;)Lnet/minecraft/client/model/Model;")
    private static Model bons$armorModel(final LivingEntity entity, final ItemStack stack, final EquipmentSlot slot,
                                         final HumanoidModel<?> parentModel, final Operation<Model> original) {
        // Whatever model armorModel returns goes to the caller in place of the hook's own result.
        return ArmorBakeReuse.armorModel(entity, stack, slot, parentModel, original);
    }
}
