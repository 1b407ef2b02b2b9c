// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel, written from this mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.phys.Vec3;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;

public class ClientLevel extends Level {
    private DimensionSpecialEffects effects = new DimensionSpecialEffects.OverworldEffects();
    private final BiomeManager biomeManager = new BiomeManager();

    public ClientLevel() {
        super(true);
    }

    public ClientLevel(DimensionSpecialEffects effects) {
        this();
        this.effects = effects;
    }

    /** effects */
    public DimensionSpecialEffects m_104583_() {
        return effects;
    }

    /** getBiomeManager */
    public BiomeManager m_7062_() {
        return biomeManager;
    }

    /** getSkyColor: the biome blend around the position (biome colours are not modelled here). */
    public Vec3 m_171660_(Vec3 position, float partialTick) {
        // Unlike Minecraft, which scales this biome blend by the time of day and darkens it for
        // rain, thunder and lightning flashes, this returns the blend alone and ignores
        // partialTick.
        return CubicSampler.m_130038_(position, new CubicSampler.Vec3Fetcher() {
        });
    }

    /** animateTick: spawns the ambient block particles around a position (rendering: nothing here). */
    public void m_104784_(int x, int y, int z) {
    }

    private final List<AbstractClientPlayer> players = new ArrayList<>();

    /** players */
    public List<AbstractClientPlayer> m_6907_() {
        return players;
    }

    /** entityStorage */
    private final net.minecraft.world.level.entity.TransientEntitySectionManager<net.minecraft.world.entity.Entity> f_171631_ = new net.minecraft.world.level.entity.TransientEntitySectionManager<>();
}
