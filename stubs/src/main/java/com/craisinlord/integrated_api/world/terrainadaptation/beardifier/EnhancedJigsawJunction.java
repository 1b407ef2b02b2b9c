// Stand-in for Integrated API's com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedJigsawJunction, written from this mod's calls.
package com.craisinlord.integrated_api.world.terrainadaptation.beardifier;

import com.craisinlord.integrated_api.world.terrainadaptation.EnhancedTerrainAdaptation;

import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

public record EnhancedJigsawJunction(JigsawJunction jigsawJunction, EnhancedTerrainAdaptation pieceTerrainAdaptation) {
}
