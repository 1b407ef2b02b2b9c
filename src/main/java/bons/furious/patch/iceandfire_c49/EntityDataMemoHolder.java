package bons.furious.patch.iceandfire_c49;

/**
 * The per-entity home of the memoised answer to Ice and Fire's entity data lookup.
 */
public interface EntityDataMemoHolder
{
    /**
     * May return null; lookup then calls the original.
     */
    EntityDataMemo.Memo bons$iafDataMemo();

    /**
     * Receives null when no registry matches the cache.
     */
    void bons$iafDataMemo(EntityDataMemo.Memo memo);
}
