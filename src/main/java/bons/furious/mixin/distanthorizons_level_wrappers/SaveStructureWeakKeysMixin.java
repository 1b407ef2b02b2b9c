package bons.furious.mixin.distanthorizons_level_wrappers;

import bons.furious.patch.distanthorizons_level_wrappers.WeakFolders;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.seibel.distanthorizons.core.file.structure.ClientOnlySaveStructure;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ClientOnlySaveStructure.class, remap = false)
public abstract class SaveStructureWeakKeysMixin implements WeakFolders.Owner {
    /**
     * Opaque state owned by WeakFolders, one per save structure; starts null and is volatile so a
     * value published by one thread is seen by the others.
     */
    @Unique private volatile Object bons$folders;

    @Override
    public Object bons$folders() {
        return bons$folders;
    }

    @Override
    public void bons$setFolders(Object f) {
        bons$folders = f;
    }

    /**
     * Every computeIfAbsent on the folder map in getSaveFolder goes through WeakFolders, which
     * gets this structure and the original operation.
     */
    @WrapOperation(method = "getSaveFolder",
            at = @At(value = "INVOKE",
                    target = "Ljava/util/concurrent/ConcurrentHashMap;computeIfAbsent(Ljava/lang/Object;Ljava/util/function/Function;)Ljava/lang/Object;"))
    private Object bons$weakFolder(ConcurrentHashMap map, Object key,
            Function mapper, Operation<Object> original) {
        return WeakFolders.computeIfAbsent(this, map, key, mapper, original);
    }

    /**
     * toString reads the folder values through the same helper that fills them on lookup.
     */
    @WrapOperation(method = "toString",
            at = @At(value = "INVOKE",
                    target = "Ljava/util/concurrent/ConcurrentHashMap;values()Ljava/util/Collection;"))
    private Collection<?> bons$folderValues(ConcurrentHashMap map,
            Operation<Collection<?>> original) {
        return WeakFolders.values(this, map, original);
    }
}
