// Stand-in for L2 Archery's dev.xkmc.l2archery.content.feature.core.PotionArrowFeature, written from this mod's calls.
package dev.xkmc.l2archery.content.feature.core;

public class PotionArrowFeature {
}
