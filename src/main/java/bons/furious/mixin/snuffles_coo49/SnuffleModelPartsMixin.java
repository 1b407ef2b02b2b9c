/*
 * Stops the model's body-parts method from building a new five-element list on every call. It
 * keeps one list per model instance and returns it again while every part is the very same object.
 * The list is stored and reused only while SnufflesCoo49.partsEnabled is on.
 */
package bons.furious.mixin.snuffles_coo49;

import bons.furious.patch.snuffles_coo49.SnufflesCoo49;

import com.google.common.collect.ImmutableList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "mod.schnappdragon.snuffles.client.model.SnuffleModel", remap = false)
public abstract class SnuffleModelPartsMixin {
    /**
     * The last list this model handed out while the switch was on; null until the first such call.
     */
    @Unique
    private ImmutableList<Object> bons$snufflesCoo49Parts;

    @Redirect(
            method = "m_5608_()Ljava/lang/Iterable;",
            at = @At(value = "INVOKE",
                    target = "Lcom/google/common/collect/ImmutableList;of(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Lcom/google/common/collect/ImmutableList;"),
            require = 1, allow = 1)
    private ImmutableList<Object> bons$snufflesCoo49BodyParts(final Object part0, final Object part1, final Object part2,
                                                              final Object part3, final Object part4) {
        // Reuse the cached list while the model returns the same five parts.
        final ImmutableList<Object> cached = this.bons$snufflesCoo49Parts;
        // Compares with == rather than equals, so a part replaced by a new but equal object makes
        // the list be rebuilt.
        if (SnufflesCoo49.partsEnabled && cached != null
                && cached.get(0) == part0 && cached.get(1) == part1 && cached.get(2) == part2
                && cached.get(3) == part3 && cached.get(4) == part4) {
            return cached;
        }
        final ImmutableList<Object> created = ImmutableList.of(part0, part1, part2, part3, part4);
        // With the switch off nothing is stored, and each call gets a fresh list as without the
        // redirect. announceParts runs only when the cache is replaced, never on a cache hit.
        if (SnufflesCoo49.partsEnabled) {
            this.bons$snufflesCoo49Parts = created;
            SnufflesCoo49.announceParts();
        }
        return created;
    }
}
