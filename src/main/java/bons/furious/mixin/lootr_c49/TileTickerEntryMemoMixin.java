/*
 * Adds memo storage to every lootr TileTicker.Entry and exposes it through LootrEntryMemo, so
 * patch code can cast an entry and read or write the memo without a side map. The seen flag is
 * read and written on its own. Kind, x, z and position are written together, only by Remember, and
 * read back by separate getters. Until Remember runs, the getters return Java defaults: 0 for the
 * ints and null for the position.
 */
package bons.furious.mixin.lootr_c49;

import bons.furious.patch.lootr_c49.LootrEntryMemo;

import noobanidus.mods.lootr.block.entities.TileTicker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/*
 * Per-entry memo fields for lootr's TileTicker entries.
 */
@Mixin(value = TileTicker.Entry.class, remap = false)
public abstract class TileTickerEntryMemoMixin implements LootrEntryMemo {

    @Unique
    private int bons$lootrC49BlockKind;

    @Unique
    private int bons$lootrC49BlockX;

    @Unique
    private int bons$lootrC49BlockZ;

    /**
     * Held as Object, so nothing here fixes the position's type; whoever reads it through
     * bons$lootrC49Pos must cast it back.
     */
    @Unique
    private Object bons$lootrC49BlockPos;

    /**
     * Backs Seen and SetSeen; it starts false on each new entry, and Remember never touches it.
     */
    @Unique
    private boolean bons$lootrC49Evaluated;

    @Override
    public boolean bons$lootrC49Seen() {
        return bons$lootrC49Evaluated;
    }

    @Override
    public void bons$lootrC49SetSeen(boolean seen) {
        bons$lootrC49Evaluated = seen;
    }

    @Override
    public int bons$lootrC49Kind() {
        return bons$lootrC49BlockKind;
    }

    @Override
    public int bons$lootrC49X() {
        return bons$lootrC49BlockX;
    }

    @Override
    public int bons$lootrC49Z() {
        return bons$lootrC49BlockZ;
    }

    @Override
    public Object bons$lootrC49Pos() {
        return bons$lootrC49BlockPos;
    }

    /**
     * All four values are replaced in one call, and nothing else in this class writes them.
     */
    @Override
    public void bons$lootrC49Remember(int kind, int x, int z, Object pos) {
        bons$lootrC49BlockKind = kind;
        bons$lootrC49BlockX = x;
        bons$lootrC49BlockZ = z;
        bons$lootrC49BlockPos = pos;
    }
}
