/*
 * Lets an object hold one untyped lookup state that callers read and replace.
 */
package bons.furious.patch.curios_presence;

/**
 * A Curios lookup state kept on the implementing object between lookups.
 */
public interface CuriosLookupState {

	Object bons$curiosLookup();

	void bons$setCuriosLookup(Object state);
}
