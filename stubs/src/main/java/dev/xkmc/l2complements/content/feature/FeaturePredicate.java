// Stand-in for L2 Complements' dev.xkmc.l2complements.content.feature.FeaturePredicate, written from this mod's calls.
package dev.xkmc.l2complements.content.feature;

public interface FeaturePredicate {
}
