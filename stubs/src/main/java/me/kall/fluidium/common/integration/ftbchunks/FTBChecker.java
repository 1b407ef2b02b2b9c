// Stand-in for Fluidium's me.kall.fluidium.common.integration.ftbchunks.FTBChecker, written from this mod's calls.
package me.kall.fluidium.common.integration.ftbchunks;

import me.kall.fluidium.common.integration.IChecker;

public class FTBChecker implements IChecker {
}
