// Stand-in for Xaero's World Map's xaero.map.pool.buffer.PoolTextureDirectBufferUnit, written from this mod's calls.
package xaero.map.pool.buffer;

import java.nio.ByteBuffer;

public class PoolTextureDirectBufferUnit {
    private final ByteBuffer directBuffer;

    /** Stand-in only: a unit holding the given buffer. */
    public PoolTextureDirectBufferUnit(ByteBuffer directBuffer) {
        this.directBuffer = directBuffer;
    }

    public ByteBuffer getDirectBuffer() {
        return directBuffer;
    }
}
