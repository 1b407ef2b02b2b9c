// Stand-in for Block Swap's corgitaco.blockswap.util.TickHelper, written from this mod's calls.
package corgitaco.blockswap.util;

public class TickHelper {
    private boolean tickDirty;

    public boolean markTickDirty() {
        return tickDirty;
    }

    public void setTickDirty() {
        tickDirty = true;
    }
}
