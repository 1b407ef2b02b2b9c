/*
 * Memo state kept on each Lootr ticker entry: the kind of blocker, its chunk coordinates or
 * position, and a seen flag.
 */
package bons.furious.patch.lootr_c49;

public interface LootrEntryMemo {
    int bons$lootrC49Kind();
    int bons$lootrC49X();
    int bons$lootrC49Z();
    Object bons$lootrC49Pos();
    void bons$lootrC49Remember(int kind, int chunkX, int chunkZ, Object chunkPos);
    boolean bons$lootrC49Seen();
    void bons$lootrC49SetSeen(boolean seen);
}
