// Stand-in for Shoulder Surfing's com.github.exopandora.shouldersurfing.api.math.Vec2f, written from this mod's calls.
package com.github.exopandora.shouldersurfing.api.math;

public class Vec2f {
}
