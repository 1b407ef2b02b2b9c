/*
 * Exposes ModelPart's String-keyed children map through BoneMemo.Children, so BoneMemo code can
 * read a part's named children by casting the part.
 */
package bons.furious.mixin.vanilla_bone_memo_c49;

import bons.furious.patch.vanilla_bone_memo_c49.BoneMemo;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ModelPart.class, remap = false)
public interface ModelPartChildrenMemoMixin extends BoneMemo.Children {

    @Accessor("f_104213_")
    @Override
    Map<String, ModelPart> bons$vanilla_bone_memo_c49Children();

}
