// Stand-in for Mowzie's Mobs' com.bobmowzie.mowziesmobs.client.render.MMRenderType, written from this mod's calls.
package com.bobmowzie.mowziesmobs.client.render;

public class MMRenderType {
}
