// Stand-in for Mowzie's Mobs' com.bobmowzie.mowziesmobs.client.render.entity.MowzieGeoEntityRenderer, written from this mod's calls.
package com.bobmowzie.mowziesmobs.client.render.entity;

public class MowzieGeoEntityRenderer<T> {
}
