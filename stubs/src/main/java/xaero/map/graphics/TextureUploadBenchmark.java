// Stand-in for Xaero's World Map's xaero.map.graphics.TextureUploadBenchmark, written from this mod's calls.
package xaero.map.graphics;

public class TextureUploadBenchmark {
    /** post: records the time of one upload of the given type (timing is not modelled here). */
    public void post(int type) {
    }

    /** isFinished: whether the type has all its samples (none are taken here). */
    public boolean isFinished(int type) {
        return false;
    }
}
