/*
 * Gives each ServerLevel one slot for rose-candidate state, reached only through
 * UaRoseCandidates.LevelHolder by casting the level. The field is an untyped Object that starts
 * null and is written only through the setter.
 */
package bons.furious.mixin.uniqueaccessories_coo49;

import bons.furious.patch.uniqueaccessories_coo49.UaRoseCandidates;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = ServerLevel.class, remap = false)
public abstract class UaServerLevelRoseMixin implements UaRoseCandidates.LevelHolder {

    @Unique
    private Object bons$uniqueaccessoriesCoo49RoseCandidatesField;

    @Override
    public Object bons$uniqueaccessoriesCoo49RoseCandidates() {
        return bons$uniqueaccessoriesCoo49RoseCandidatesField;
    }

    @Override
    public void bons$uniqueaccessoriesCoo49SetRoseCandidates(final Object value) {
        bons$uniqueaccessoriesCoo49RoseCandidatesField = value;
    }

}
