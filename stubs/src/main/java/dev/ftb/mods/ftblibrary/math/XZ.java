// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.math.XZ, written from this mod's calls.
package dev.ftb.mods.ftblibrary.math;

public record XZ(int x, int z) {
}
