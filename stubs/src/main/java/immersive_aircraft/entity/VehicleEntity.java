// Stand-in for Immersive Aircraft's immersive_aircraft.entity.VehicleEntity, written from this mod's calls.
package immersive_aircraft.entity;

import net.minecraft.world.entity.Entity;

public abstract class VehicleEntity extends Entity {
}
