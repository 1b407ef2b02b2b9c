// Stand-in for Mystical Agriculture's com.blakebr0.mysticalagriculture.tileentity.SoulExtractorTileEntity, written from this mod's calls.
package com.blakebr0.mysticalagriculture.tileentity;

public class SoulExtractorTileEntity {
}
