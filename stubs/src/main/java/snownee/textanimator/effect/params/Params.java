// Stand-in for Text Animator's snownee.textanimator.effect.params.Params, written from this mod's calls.
package snownee.textanimator.effect.params;

public interface Params {
}
