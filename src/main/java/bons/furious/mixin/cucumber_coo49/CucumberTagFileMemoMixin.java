/*
 * Memoizes a failed read of Cucumber's tag mapping file so later getItemForTag calls skip the
 * read. When the read's error is logged, the failure is marked in CucumberTagFiles. An injection
 * just before the config directory is fetched returns early while that mark is set.
 * reloadTagMappings clears the mark, so the next lookup tries the file again.
 */
package bons.furious.mixin.cucumber_coo49;

import bons.furious.patch.cucumber_coo49.CucumberTagFiles;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Remembers failed reads of Cucumber's tag mapping file.
@Mixin(targets = "com.blakebr0.cucumber.crafting.TagMapper", remap = false)
public abstract class CucumberTagFileMemoMixin {

    /// Returns air before the config directory is read when a failure is
    /// already known.
    @Inject(method = "getItemForTag(Ljava/lang/String;)Lnet/minecraft/world/item/Item;",
            at = @At(value = "FIELD",
                    target = "Lnet/minecraftforge/fml/loading/FMLPaths;CONFIGDIR:Lnet/minecraftforge/fml/loading/FMLPaths;",
                    opcode = Opcodes.GETSTATIC),
            cancellable = true, require = 1, allow = 1)
    private static void bons$cucumberCoo49KnownFailure(String tag,
                                                        CallbackInfoReturnable<Item> returnable) {
        // This runs before the config directory is fetched, so while a failure is marked the file
        // is never touched; setting a return value on this cancellable callback ends getItemForTag
        // with that value.
        if (CucumberTagFiles.knownFailure()) {
            returnable.setReturnValue(Items.f_41852_);
        }
    }

    /// Records the read failure, then logs the error as the original does.
    @WrapOperation(method = "getItemForTag(Ljava/lang/String;)Lnet/minecraft/world/item/Item;",
            at = @At(value = "INVOKE",
                    target = "Lorg/slf4j/Logger;error(Ljava/lang/String;Ljava/lang/Throwable;)V"),
            require = 1, allow = 1)
    private static void bons$cucumberCoo49ReadFailed(Logger logger, String message,
                                                      Throwable throwable,
                                                      Operation<Void> original) {
        // The mark is set before the original error call, so it is already recorded even if
        // logging throws.
        CucumberTagFiles.readFailed();
        // Passing the same logger, message and throwable keeps Curios-independent log output
        // unchanged.
        original.call(logger, message, throwable);
    }

    /// Forgets the remembered failure when tag mappings are reloaded.
    @Inject(method = "reloadTagMappings()V", at = @At("HEAD"),
            require = 1, allow = 1)
    private static void bons$cucumberCoo49Reload(CallbackInfo callbackInfo) {
        // Clearing at the head of the reload means a remembered failure does not outlast a reload.
        CucumberTagFiles.forget();
    }
}
