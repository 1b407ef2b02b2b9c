/*
 * Memoizes HierarchicalModel's name-to-part lookup. On first request, each model lazily gets its
 * own map from BoneMemo.newMemo. The wrapped lookup passes the model, the part name and the
 * original operation to BoneMemo.lookup, which decides when to consult the map and when to run the
 * vanilla search.
 */
package bons.furious.mixin.vanilla_bone_memo_c49;

import bons.furious.patch.vanilla_bone_memo_c49.BoneMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;
import java.util.Optional;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = HierarchicalModel.class, priority = 1002, remap = false)
public abstract class BoneMemoMixin implements BoneMemo.Holder {

    @Unique
    private Map<String, BoneMemo.Entry> bons$vanilla_bone_memo_c49Bones;

    @Override
    public Map<String, BoneMemo.Entry> bons$vanilla_bone_memo_c49Memo() {
        var memo = bons$vanilla_bone_memo_c49Bones;
        // Created only on first use, so models that never look up a part never allocate a map.
        if (memo == null) bons$vanilla_bone_memo_c49Bones = memo = BoneMemo.newMemo();
        return memo;
    }

    @WrapMethod(method = "m_233393_")
    private Optional<ModelPart> bons$rememberedBone(
            final String name,
            final Operation<Optional<ModelPart>> lookup
    ) {
        return BoneMemo.lookup((HierarchicalModel<?>) (Object) this, name, lookup);
    }

}
