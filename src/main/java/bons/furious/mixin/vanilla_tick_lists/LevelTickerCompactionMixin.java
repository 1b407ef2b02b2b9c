/*
 * Routes the ticker-list walk in Level.m_46463_ through a per-level TickerCompaction.Marks. The
 * list's iterator() call becomes marks.start(tickers), each Iterator.remove() goes to
 * marks.remove, and marks.finish() runs when m_46463_ returns. Both redirects use require = 0 and
 * allow = 1, so each may match no call site but never more than one.
 */
package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickerCompaction;

import java.util.Iterator;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Level.class, remap = false)
public abstract class LevelTickerCompactionMixin {

    /**
     * Created lazily on the first walk and reused for every later walk of this level. It stays
     * null if the iterator redirect never applies.
     */
    @Unique private TickerCompaction.Marks bons$tickerMarks;

    @Redirect(
        method = "m_46463_",
        require = 0,
        allow = 1,
        at = @At(value = "INVOKE", target = "Ljava/util/List;iterator()Ljava/util/Iterator;")
    )
    private Iterator<TickingBlockEntity> bons$startTickerWalk(List<TickingBlockEntity> tickers) {
        TickerCompaction.Marks marks = bons$tickerMarks;
        if (marks == null) {
            bons$tickerMarks = marks = new TickerCompaction.Marks();
        }
        return marks.start(tickers);
    }

    @Redirect(
        method = "m_46463_",
        require = 0,
        allow = 1,
        at = @At(value = "INVOKE", target = "Ljava/util/Iterator;remove()V")
    )
    private void bons$keepRemovedTicker(Iterator<?> iterator) {
        TickerCompaction.Marks marks = bons$tickerMarks;
        // Without marks, removal falls back to the iterator's own remove, which matches the
        // unpatched loop.
        if (marks != null) {
            marks.remove(iterator);
        } else {
            iterator.remove();
        }
    }

    /**
     * Runs on each return of m_46463_, after the walk and any removes, so finish comes after every
     * removal of that pass.
     */
    @Inject(method = "m_46463_", at = @At("RETURN"))
    private void bons$compactTickers(CallbackInfo info) {
        TickerCompaction.Marks marks = bons$tickerMarks;
        if (marks != null) {
            marks.finish();
        }
    }
}
