// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource, written from this mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;

    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    /** getEntity */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** type */
    public DamageType m_269415_() {
        return type.m_203334_();
    }

    /** typeHolder */
    public Holder<DamageType> m_269150_() {
        return type;
    }

    /** A source of an unnamed type caused by the entity. */
    public DamageSource(Entity causing) {
        this(null, causing);
    }
}
