/*
 * Exposes the int memo into which ReliquaryCharmGate packs a version and an answer.
 */
package bons.furious.patch.reliquary_charm;

/** An entity type's memo of the charm gate's answer (EntityTypeCharmMemoMixin); 0 until one is stored. */
public interface CharmTypeMemo {
    int bons$charmMemo();

    void bons$charmMemo(int value);
}
