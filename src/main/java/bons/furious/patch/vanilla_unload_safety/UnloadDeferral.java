/*
 * Begin and end calls come in pairs and may nest; only the outermost end applies the buffered
 * changes.
 */
package bons.furious.patch.vanilla_unload_safety;

/**
 * Carried by the entity section manager: opens and closes an unload walk whose changes to the
 * unloading set are buffered until the outermost walk ends.
 */
public interface UnloadDeferral {
	void bons$beginUnloadWalk();

	void bons$endUnloadWalk();
}
