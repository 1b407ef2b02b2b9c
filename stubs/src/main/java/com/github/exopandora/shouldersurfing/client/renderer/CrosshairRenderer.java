// Stand-in for Shoulder Surfing's com.github.exopandora.shouldersurfing.client.renderer.CrosshairRenderer, written from this mod's calls.
package com.github.exopandora.shouldersurfing.client.renderer;

public class CrosshairRenderer {
}
