// Stand-in for Fluidium's me.kall.fluidium.common.integration.IChecker, written from this mod's calls.
package me.kall.fluidium.common.integration;

public interface IChecker {
}
