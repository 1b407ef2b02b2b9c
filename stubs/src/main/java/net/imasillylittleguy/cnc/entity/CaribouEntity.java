// Stand-in for Critters n' Crawlers' net.imasillylittleguy.cnc.entity.CaribouEntity, written from this mod's calls.
package net.imasillylittleguy.cnc.entity;

import net.minecraft.world.entity.Entity;

public class CaribouEntity extends Entity {
}
