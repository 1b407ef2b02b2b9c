/*
 * Gives every Player two extra fields, a site byte and a tick count, read and written through
 * OddCloakBarDuck; both read zero until the first send is recorded.
 */
package bons.furious.mixin.oddaccessories_coo49;

import bons.furious.patch.oddaccessories_coo49.OddCloakBarDuck;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = Player.class, remap = false)
public abstract class OddCloakBarStateMixin implements OddCloakBarDuck {

    @Unique
    private byte bons$oddaccessoriesCoo49BarLastSite;

    @Unique
    private long bons$oddaccessoriesCoo49BarLastTick;

    @Override
    public byte bons$oddaccessoriesCoo49BarSite() {
        return bons$oddaccessoriesCoo49BarLastSite;
    }

    @Override
    public long bons$oddaccessoriesCoo49BarTick() {
        return bons$oddaccessoriesCoo49BarLastTick;
    }

    /**
     * Writes site and tick together so the pair always describes the same send.
     */
    @Override
    public void bons$oddaccessoriesCoo49BarSent(byte site, long tick) {
        bons$oddaccessoriesCoo49BarLastSite = site;
        bons$oddaccessoriesCoo49BarLastTick = tick;
    }
}
