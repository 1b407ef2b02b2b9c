// Stand-in for Text Animator's snownee.textanimator.effect.params.EmptyParams, written from this mod's calls.
package snownee.textanimator.effect.params;

public final class EmptyParams implements Params {
    public static final EmptyParams INSTANCE = new EmptyParams();

    private EmptyParams() {
    }

    @Override
    public String toString() {
        return "";
    }
}
