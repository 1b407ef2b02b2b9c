package bons.furious.patch.mutantmonsters_c49;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

/**
 * An entity lookup that can carry a per-type tally beside its id index (implemented on the lookup by its mixin).
 */
public interface TypeCountHolder {
    /** The lookup's tally; made on first request when {@code create} is true, else null while none exists. */
    TypeCount bons$mutantTypeCount(boolean create);

    /** The lookup's id index, the map the tally follows. */
    Int2ObjectMap<?> bons$mutantById();
}
