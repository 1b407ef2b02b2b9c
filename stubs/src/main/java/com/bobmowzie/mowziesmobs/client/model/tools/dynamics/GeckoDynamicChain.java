// Stand-in for Mowzie's Mobs' com.bobmowzie.mowziesmobs.client.model.tools.dynamics.GeckoDynamicChain, written from this mod's calls.
package com.bobmowzie.mowziesmobs.client.model.tools.dynamics;

public class GeckoDynamicChain {
}
