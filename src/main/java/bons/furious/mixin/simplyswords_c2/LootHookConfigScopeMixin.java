package bons.furious.mixin.simplyswords_c2;

import bons.furious.patch.simplyswords_c2.ConfigFetchMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.architectury.event.events.common.LootEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.sweenus.simplyswords.util.ModLootTableModifiers;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Runs each Simply Swords loot hook body inside a ConfigFetchMemo scope
 * while the memo is enabled; otherwise the hook runs unchanged.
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
}
