/*
 * Lets a music goal keep a band list together with the level it was found in and a use count; one
 * setter replaces all three together.
 */
package bons.furious.patch.ribbits_coo49;

import java.util.List;

import net.minecraft.world.level.Level;

/** A ribbit music goal's kept band search (RibbitBandScanMixin): the list, its level and the calls it served. */
public interface BandScanHolder {
    List<?> bons$band();

    Level bons$bandLevel();

    int bons$bandUses();

    void bons$keepBand(List<?> band, Level level, int uses);
}
