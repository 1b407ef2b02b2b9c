/*
 * A getter and setter pair giving each block one slot, of any object type, for its memo.
 */
package bons.furious.patch.elysium_sound_memo;

/** Carried by every block (BlockElysiumMemoMixin): its remembered sound transformer memo, null for none. */
public interface ElysiumMemoHolder {
    Object bons$elyMemo();

    void bons$setElyMemo(Object memo);
}
