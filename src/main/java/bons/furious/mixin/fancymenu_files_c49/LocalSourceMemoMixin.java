/*
 * Gives each LocalSourcePathResolver its own concurrent map from input strings to
 * LocalSourceMemo.Kept, and routes every resolve(String) call through LocalSourceMemo.resolve with
 * that map. Because the map is an instance field, one resolver's entries are never seen by
 * another.
 */
package bons.furious.mixin.fancymenu_files_c49;

import bons.furious.patch.fancymenu_files_c49.LocalSourceMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.keksuccino.fancymenu.util.file.LocalSourcePathResolver;

import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Memoizes local source path resolutions per resolver instance.
 */
@Mixin(value = LocalSourcePathResolver.class, remap = false)
public abstract class LocalSourceMemoMixin {

    // ConcurrentHashMap is itself thread-safe, so no extra lock is needed.
    @Unique
    private final ConcurrentHashMap<String, LocalSourceMemo.Kept>
            bons$fancymenuFilesC49Resolved = new ConcurrentHashMap<>();

    /**
     * WrapMethod replaces the whole resolve body, so the original resolution runs only when
     * LocalSourceMemo calls the operation passed to it.
     */
    @WrapMethod(method = "resolve(Ljava/lang/String;)Lde/keksuccino/fancymenu/util/file/LocalSourcePathResolver$ResolvedPath;")
    private LocalSourcePathResolver.ResolvedPath bons$fancymenuFilesC49Resolve(
            String input, Operation<LocalSourcePathResolver.ResolvedPath> original) {
        return LocalSourceMemo.resolve(this.bons$fancymenuFilesC49Resolved, input, original);
    }
}
