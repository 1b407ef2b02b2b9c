/*
 * Wraps two calls inside TileTicker.serverTick. Each entry's age(server) call first hands the
 * entry to LootrTickerMemo.entry and then runs the real age unchanged. The first chunk-presence
 * check still runs for real, and LootrTickerMemo.ownChunk turns its boolean into the value
 * serverTick sees. ownChunk gets only the cache and that boolean, so any link to the current entry
 * has to go through what LootrTickerMemo kept from entry.
 */
package bons.furious.mixin.lootr_c49;

import bons.furious.patch.lootr_c49.LootrTickerMemo;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;

import noobanidus.mods.lootr.block.entities.TileTicker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/*
 * Records the current entry before its age check, and lets LootrTickerMemo
 * adjust the first chunk-presence check in TileTicker.serverTick.
 */
@Mixin(value = TileTicker.class, remap = false)
public abstract class TileTickerMemoMixin {

    /**
     * With require=1 and allow=1, the mixin fails to apply unless exactly one age(MinecraftServer)
     * call site matches in serverTick.
     */
    @WrapOperation(method = "serverTick(Lnet/minecraftforge/event/TickEvent$ServerTickEvent;)V",
                   at = @At(value = "INVOKE", target = "Lnoobanidus/mods/lootr/block/entities/TileTicker$Entry;age(Lnet/minecraft/server/MinecraftServer;)J"),
                   require = 1, allow = 1)
    private static long bons$lootrC49Age(TileTicker.Entry entry, MinecraftServer server, Operation<Long> age) {
        // The entry is recorded before age.call runs, and age's own return value passes through
        // untouched.
        LootrTickerMemo.entry(entry);
        return age.call(entry, server);
    }

    /**
     * ordinal=0 picks only the first m_5563_ call in serverTick; later calls of the same method
     * are left as they are.
     */
    @WrapOperation(method = "serverTick(Lnet/minecraftforge/event/TickEvent$ServerTickEvent;)V",
                   at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerChunkCache;m_5563_(II)Z", ordinal = 0),
                   require = 1, allow = 1)
    private static boolean bons$lootrC49OwnChunk(ServerChunkCache cache, int x, int z, Operation<Boolean> hasChunk) {
        // The stock check always runs first; ownChunk sees only its result and the cache, not the
        // x and z it was asked about.
        return LootrTickerMemo.ownChunk(cache, hasChunk.call(cache, x, z));
    }
}
