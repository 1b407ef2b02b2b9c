/*
 * Wraps the getTagKeys call inside CustomFrameData.matchScore so each frame instance can return a
 * held memo of tag keys instead of making that call. The memo lives in a per-instance field and is
 * returned directly only when the FrameTagKeys switch is on, SHADOW is off, and the memo reports
 * it was built from this instance's tags list. Otherwise FrameTagKeys.rebuild receives the
 * instance, the tags, the old memo and the wrapped call, and the result's keys are returned.
 */
package bons.furious.mixin.tooltipoverhaul_c49;

import bons.furious.patch.tooltipoverhaul_c49.FrameTagKeys;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.xylonity.tooltipoverhaul.client.frame.CustomFrameData;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Memoizes the tag keys that matchScore asks for. The held memo is reused only while it was built
 * from the current tags list; otherwise it is rebuilt through {@link FrameTagKeys#rebuild}.
 */
@Mixin(value = CustomFrameData.class, remap = false)
public abstract class FrameTagKeysMixin {

    /**
     * The instance's tag list, against which a held memo is checked and from which a new one is
     * rebuilt.
     */
    @Shadow @Final private List<String> tags;
    /**
     * Starts null; after each rebuild it holds the new memo only if keep() is true, and is cleared
     * otherwise.
     */
    @Unique private FrameTagKeys.Memo bons$tooltipoverhaulC49TagMemo;

    /**
     * With require = 0 this wrap is optional: if matchScore has no such call, Mixin applies
     * nothing instead of failing.
     */
    @WrapOperation(method = "matchScore", require = 0, at = @At(value = "INVOKE",
            target = "Ldev/xylonity/tooltipoverhaul/client/frame/CustomFrameData;getTagKeys()Ljava/util/List;"))
    private List<TagKey<Item>> bons$tooltipoverhaulC49TagKeys(CustomFrameData data,
            Operation<List<TagKey<Item>>> operation) {
        FrameTagKeys.Memo memo = bons$tooltipoverhaulC49TagMemo;
        // A null memo, a disabled switch or SHADOW each send the call to rebuild, even when the
        // memo would match the tags.
        if (memo != null && FrameTagKeys.enabled && !FrameTagKeys.SHADOW && memo.builtFrom(tags))
            return memo.keys();
        FrameTagKeys.Memo fresh = FrameTagKeys.rebuild(data, tags, memo, operation);
        // Clearing the field when keep() is false drops the old memo, so the next call rebuilds
        // again.
        bons$tooltipoverhaulC49TagMemo = fresh.keep() ? fresh : null;
        return fresh.keys();
    }
}
