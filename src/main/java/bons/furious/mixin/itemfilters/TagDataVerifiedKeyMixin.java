/*
 * Adds a per-instance TagKey field to TagFilterItem.TagData and implements VerifiedKeyHolder's
 * getter and setter over it.
 */
package bons.furious.mixin.itemfilters;

import bons.furious.patch.itemfilters.VerifiedKeyHolder;

import dev.latvian.mods.itemfilters.item.TagFilterItem;

import net.minecraft.tags.TagKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives a tag filter's value data the place where {@code TagKeyReuse.keptKey} remembers the key it proved. */
@Mixin(value = TagFilterItem.TagData.class, remap = false)
public abstract class TagDataVerifiedKeyMixin implements VerifiedKeyHolder {
    /**
     * Starts null and holds whatever the setter last stored. The wildcard type accepts a TagKey of
     * any registry.
     */
    @Unique
    private TagKey<?> bons$verifiedTagKey;

    @Override
    public TagKey<?> bons$verifiedTagKey() {
        return bons$verifiedTagKey;
    }

    @Override
    public void bons$setVerifiedTagKey(TagKey<?> key) {
        bons$verifiedTagKey = key;
    }
}
