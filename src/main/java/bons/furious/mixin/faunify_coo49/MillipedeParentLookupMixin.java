/*
 * Replaces the area entity query inside a millipede segment's getParentSegment with a lookup by
 * the segment's stored parent UUID. ParentLookup.find is tried first with the level, box and UUID.
 * A null result falls back to the original area scan. When ParentLookup.SHADOW is set, both
 * results are handed to ParentLookup.shadow, but the UUID result is still returned.
 */
package bons.furious.mixin.faunify_coo49;

import bons.furious.patch.faunify_coo49.ParentLookup;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(
        targets = "com.pepper.faunify.entity.MillipedeSegmentEntity",
        remap = false
)
public abstract class MillipedeParentLookupMixin {
    /**
     * The target's own data key for the optional parent UUID, read from this entity's synched data
     * below.
     */
    @Shadow
    @Final
    private static EntityDataAccessor<Optional<UUID>> PARENT_UUID;

    //require = 1 makes a missed wrap fatal at startup instead of silently keeping the area scan.
    @WrapOperation(method = "getParentSegment", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_6249_(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"), require = 1, allow = 1)
    private List<Entity> bons$parentByUuid(Level level, Entity self, AABB box, Predicate<? super Entity> filter, Operation<List<Entity>> original) {
        // An absent UUID becomes null and is passed to find as null; the original filter predicate
        // is never given to find.
        UUID parentUuid = ((Entity) (Object) this).m_20088_().m_135370_(PARENT_UUID).orElse(null);
        List<Entity> found = ParentLookup.find(level, box, parentUuid);
        if (found == null) return original.call(level, self, box, filter);
        // In shadow mode the area scan still runs on every call, so its full cost is paid on top
        // of the lookup.
        if (ParentLookup.SHADOW) ParentLookup.shadow(found, original.call(level, self, box, filter), parentUuid);
        return found;
    }
}
