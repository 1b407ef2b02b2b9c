/*
 * Exposes Holder.Reference's field f_205749_ through a getter. The wildcard element type is enough
 * because nothing here reads the elements.
 */
package bons.furious.mixin.elysium_sound_memo;

import java.util.Set;

import net.minecraft.core.Holder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The tag set a block's holder carries, compared by identity in ElysiumSoundMemo. */
@Mixin(value = Holder.Reference.class, remap = false)
public interface HolderReferenceTagsAccessor {
    @Accessor(value = "f_205749_", remap = false)
    Set<?> bons$elyTags();
}
