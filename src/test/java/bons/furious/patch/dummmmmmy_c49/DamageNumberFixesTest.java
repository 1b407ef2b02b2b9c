package bons.furious.patch.dummmmmmy_c49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mehvahdjukaar.dummmmmmy.configs.CommonConfigs;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.monster.Monster;

import org.junit.jupiter.api.Test;

class DamageNumberFixesTest {
    static final Holder<DamageType> UNREGISTERED = new Holder.Reference<>(null, new DamageType());

    @Test
    void aDamageNumberIsSentPerTheModeAndTheHitsCause() {
        DamageSource byPlayer = new DamageSource(UNREGISTERED, new ServerPlayer());
        DamageSource byMob = new DamageSource(UNREGISTERED, new Monster() {
        });
        try {
            assertTrue(DamageNumberFixes.damageSent(byMob));
            CommonConfigs.DAMAGE_NUMBERS_MODE = () -> CommonConfigs.Mode.ALL_PLAYERS;
            assertTrue(DamageNumberFixes.damageSent(byPlayer));
            assertFalse(DamageNumberFixes.damageSent(byMob));
            CommonConfigs.DAMAGE_NUMBERS_MODE = () -> CommonConfigs.Mode.LOCAL_PLAYER;
            assertFalse(DamageNumberFixes.damageSent(null));
            CommonConfigs.DAMAGE_NUMBERS_MODE = () -> null;
            assertFalse(DamageNumberFixes.damageSent(byPlayer));
        } finally {
            CommonConfigs.DAMAGE_NUMBERS_MODE = () -> CommonConfigs.Mode.ALL_ENTITIES;
        }
    }

    @Test
    void onlyADamageTypeWithoutARegistryKeyTakesTheInlineColour() {
        assertTrue(DamageNumberFixes.inlineType(new DamageSource(UNREGISTERED, null)));
        ResourceKey<DamageType> magic = ResourceKey.m_135785_(
                ResourceKey.m_135788_(new ResourceLocation("damage_type")), new ResourceLocation("magic"));
        assertFalse(DamageNumberFixes.inlineType(new DamageSource(new Holder.Reference<>(magic, new DamageType()), null)));
        assertFalse(DamageNumberFixes.inlineType(null));
    }
}
