package bons.furious.patch.itemfilters;

import net.minecraft.tags.TagKey;

/**
 * Remembers on a tag filter's value data the {@link TagKey} that {@link TagKeyReuse#keptKey} has
 * already proven reusable.
 */
public interface VerifiedKeyHolder {

	/** The proven TagKey, or null if none was recorded. */
	TagKey<?> bons$verifiedTagKey();

	/** Records the proven TagKey. */
	void bons$setVerifiedTagKey(TagKey<?> key);
}
