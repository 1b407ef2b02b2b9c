// Stand-in for Fowl Play's aqario.fowlplay.common.entity.ai.brain.behaviour.GuidedFlocking, written from this mod's calls.
package aqario.fowlplay.common.entity.ai.brain.behaviour;

public class GuidedFlocking {
}
