// Stand-in for Xaero's World Map's xaero.map.misc.ConsistentBitArray, written from this mod's calls.
package xaero.map.misc;

public class ConsistentBitArray {
    private long[] data;

    /** Values of the given bit width that never straddle a 64-bit word. */
    public ConsistentBitArray(int bits, int capacity) {
        int perWord = 64 / bits;
        this.data = new long[(capacity + perWord - 1) / perWord];
    }

    public ConsistentBitArray(int bits, int capacity, long[] data) {
        this.data = data;
    }

    public void setData(long[] data) {
        this.data = data;
    }

    public long[] getData() {
        return data;
    }
}
