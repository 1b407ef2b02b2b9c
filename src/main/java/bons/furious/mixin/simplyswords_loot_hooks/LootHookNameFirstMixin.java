/*
 * Adds a table-name check in front of Simply Swords' loot hooks and reports the pools they add.
 * The first Config.getBoolean read in each hook answers false without calling the original read
 * when LootHookNames.ON and ACTIVE are set and the name test on the hook's ResourceLocation
 * returns false. The three chest hooks use chestTable for that test and the fourth hook uses
 * uniqueTable. Before each addPool call runs, LootHookNames.pool receives the resource and whether
 * it came from the unique hook.
 */
package bons.furious.mixin.simplyswords_loot_hooks;

import bons.furious.patch.simplyswords_loot_hooks.LootHookNames;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.architectury.event.events.common.LootEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.sweenus.simplyswords.util.ModLootTableModifiers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Loot hook gates re-ordered to check the table name first: the hooks'
 * first Config.getBoolean read answers false for tables the hook does
 * not target, and every pool the hooks add is reported to LootHookNames.
 */
@Mixin(value = ModLootTableModifiers.class, remap = false)
public abstract class LootHookNameFirstMixin {

    @WrapOperation(
            method = {"lambda$init$0", "lambda$init$1", "lambda$init$2"},
            at = @At(value = "INVOKE", ordinal = 0, target = "Lnet/sweenus/simplyswords/config/Config;getBoolean(Ljava/lang/String;Ljava/lang/String;Z)Z"),
            require = 3, allow = 3
    )
    private static boolean bons$chestHooks(final String section, final String label, final boolean def, final Operation<Boolean> original, @Local(argsOnly = true) final ResourceLocation resource) {
        // Example: with ON true, chestTable false and ACTIVE true, the result is false and config
        // is never read. With ON false, chestTable and ACTIVE are not evaluated and the original
        // read runs.
        if (LootHookNames.ON && !LootHookNames.chestTable(resource) && LootHookNames.ACTIVE) {
            return false;
        }
        return original.call(section, label, def);
    }

    @WrapOperation(
            method = {"lambda$init$3"},
            at = @At(value = "INVOKE", ordinal = 0, target = "Lnet/sweenus/simplyswords/config/Config;getBoolean(Ljava/lang/String;Ljava/lang/String;Z)Z"),
            require = 1, allow = 1
    )
    private static boolean bons$uniqueHook(final String section, final String label, final boolean def, final Operation<Boolean> original, @Local(argsOnly = true) final ResourceLocation resource) {
        if (LootHookNames.ON && !LootHookNames.uniqueTable(resource) && LootHookNames.ACTIVE) {
            return false;
        }
        return original.call(section, label, def);
    }

    /**
     * Reporting happens before the pool is added, with false marking a chest hook.
     */
    @WrapOperation(
            method = {"lambda$init$0", "lambda$init$1", "lambda$init$2"},
            at = @At(value = "INVOKE", target = "Ldev/architectury/event/events/common/LootEvent$LootTableModificationContext;addPool(Lnet/minecraft/world/level/storage/loot/LootPool$Builder;)V"),
            require = 3, allow = 3
    )
    private static void bons$chestPool(final LootEvent.LootTableModificationContext context, final LootPool.Builder pool, final Operation<Void> original, @Local(argsOnly = true) final ResourceLocation resource) {
        LootHookNames.pool(resource, false);
        original.call(context, pool);
    }

    /**
     * The unique hook makes two addPool calls, so require and allow are 2 and both calls are
     * reported with true.
     */
    @WrapOperation(
            method = {"lambda$init$3"},
            at = @At(value = "INVOKE", target = "Ldev/architectury/event/events/common/LootEvent$LootTableModificationContext;addPool(Lnet/minecraft/world/level/storage/loot/LootPool$Builder;)V"),
            require = 2, allow = 2
    )
    private static void bons$uniquePool(final LootEvent.LootTableModificationContext context, final LootPool.Builder pool, final Operation<Void> original, @Local(argsOnly = true) final ResourceLocation resource) {
        LootHookNames.pool(resource, true);
        original.call(context, pool);
    }
}
