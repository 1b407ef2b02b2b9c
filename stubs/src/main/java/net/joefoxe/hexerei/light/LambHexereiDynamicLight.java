// Stand-in for Hexerei's net.joefoxe.hexerei.light.LambHexereiDynamicLight, written from this mod's calls.
package net.joefoxe.hexerei.light;

public interface LambHexereiDynamicLight {
}
