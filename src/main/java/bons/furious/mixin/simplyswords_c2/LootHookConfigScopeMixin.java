package bons.furious.mixin.simplyswords_c2;

import bons.furious.patch.simplyswords_c2.ConfigFetchMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.architectury.event.events.common.LootEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.sweenus.simplyswords.util.ModLootTableModifiers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Runs each Simply Swords loot hook body inside a ConfigFetchMemo scope
 * while the memo is enabled, and answers the hook's config reads from that scope; otherwise the hook runs unchanged.
 */
@Mixin(value = ModLootTableModifiers.class, remap = false)
public abstract class LootHookConfigScopeMixin {

    /**
     * All four init hook lambdas are wrapped, each with the same parameter list.
     */
    @WrapMethod(method = {"lambda$init$0", "lambda$init$1", "lambda$init$2", "lambda$init$3"})
    private static void bons$lootScope(final float chance, final LootDataManager reloader, final ResourceLocation resource, final LootEvent.LootTableModificationContext context, final boolean builtin, final Operation<Void> original) {
        // When the memo is off, no scope is entered and the hook runs exactly as before.
        if (!ConfigFetchMemo.enabled) {
            original.call(chance, reloader, resource, context, builtin);
            return;
        }
        // Entering and exiting must stay paired. The finally block runs exitScope even if the hook
        // throws, so a failing hook never leaves a scope open.
        ConfigFetchMemo.enterScope();
        try {
            original.call(chance, reloader, resource, context, builtin);
        } finally {
            ConfigFetchMemo.exitScope();
        }
    }

    /** Each config read of the four hooks, answered once per section and label in the hook's scope. */
    @WrapOperation(method = {"lambda$init$0", "lambda$init$1", "lambda$init$2", "lambda$init$3"},
            at = @At(value = "INVOKE", target = "Lnet/sweenus/simplyswords/config/Config;getBoolean(Ljava/lang/String;Ljava/lang/String;Z)Z"))
    private static boolean bons$lootConfigRead(final String section, final String label, final boolean def, final Operation<Boolean> original) {
        return ConfigFetchMemo.read(section, label, def, original);
    }
}
