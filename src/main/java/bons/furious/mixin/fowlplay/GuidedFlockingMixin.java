/*
 * Overwrites the flocking heading of GuidedFlocking. One pass over nearbyBirds builds three sums:
 * push-aways from birds nearer than separationRange, their m_20184_ vectors, and their m_20182_
 * vectors. The last two are averaged, the third becomes an offset from the entity, each part is
 * scaled by its shadowed weight, and a halved random jitter is added to the unnormalised sum.
 */
package bons.furious.mixin.fowlplay;

import aqario.fowlplay.common.entity.FlyingBirdEntity;
import aqario.fowlplay.common.entity.ai.brain.behaviour.GuidedFlocking;

import java.util.List;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = GuidedFlocking.class, remap = false)
public abstract class GuidedFlockingMixin {
    /**
     * Shadows read the GuidedFlocking instance being mixed into, so the weights are whatever that
     * instance holds.
     */
    @Shadow
    public float coherence;

    @Shadow
    public float alignment;

    @Shadow
    @Final
    public float separation;

    @Shadow
    @Final
    public float separationRange;

    @Shadow
    private List<? extends AgeableMob> nearbyBirds;

    @Overwrite
    private Vec3 getHeading(FlyingBirdEntity entity) {
        double centeringX = 0;
        double centeringY = 0;
        double centeringZ = 0;
        double seperatingX = 0;
        double seperatingY = 0;
        double seperatingZ = 0;
        double alignmentX = 0;
        double alignmentY = 0;
        double alignmentZ = 0;

        for (AgeableMob bird : nearbyBirds) {
            Vec3 blah = bird.m_20182_();
            Vec3 blah0 = entity.m_20182_();
            double dx = blah.f_82479_ + -blah0.f_82479_;
            double dy = blah.f_82480_ + -blah0.f_82480_;
            double dz = blah.f_82481_ + -blah0.f_82481_;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The test is strict, so a bird exactly at separationRange adds nothing. A near bird
            // adds the entity minus itself: with range 6, an offset of (3, 4, 0) (distance 5) adds
            // (-3, -4, 0), so the push grows with distance inside the range.
            if (dist < separationRange) {
                Vec3 blah1 = bird.m_20182_();
                Vec3 blah00 = entity.m_20182_();
                seperatingX += -(blah1.f_82479_ + -blah00.f_82479_);
                seperatingY += -(blah1.f_82480_ + -blah00.f_82480_);
                seperatingZ += -(blah1.f_82481_ + -blah00.f_82481_);
            }
            Vec3 velo = bird.m_20184_();
            alignmentX += velo.f_82479_;
            alignmentY += velo.f_82480_;
            alignmentZ += velo.f_82481_;
            Vec3 position = bird.m_20182_();
            centeringX += position.f_82479_;
            centeringY += position.f_82480_;
            centeringZ += position.f_82481_;
        }
        // This is float division widened to double. An empty list gives infinity, and zero times
        // infinity leaves both averages NaN.
        double numBirdsInv = 1.0f / nearbyBirds.size();
        alignmentX = alignmentX * numBirdsInv;
        alignmentY = alignmentY * numBirdsInv;
        alignmentZ = alignmentZ * numBirdsInv;
        numBirdsInv = 1.0f / nearbyBirds.size();
        centeringX = centeringX * numBirdsInv;
        centeringY = centeringY * numBirdsInv;
        centeringZ = centeringZ * numBirdsInv;
        // Subtracting the entity's own vector makes the average an offset: an average of (10, 64,
        // 10) seen from (8, 64, 12) gives (2, 0, -2) before the coherence weight is applied.
        Vec3 blah3 = entity.m_20182_();
        centeringX += -blah3.f_82479_;
        centeringY += -blah3.f_82480_;
        centeringZ += -blah3.f_82481_;
        double scaleToCentering = coherence;
        centeringX *= scaleToCentering;
        centeringY *= scaleToCentering;
        centeringZ *= scaleToCentering;
        double scaleToAlignment = alignment;
        alignmentX *= scaleToAlignment;
        alignmentY *= scaleToAlignment;
        alignmentZ *= scaleToAlignment;
        double scaleToSeperating = separation;
        seperatingX *= scaleToSeperating;
        seperatingY *= scaleToSeperating;
        seperatingZ *= scaleToSeperating;
        // Each axis uses the difference of two draws from m_217043_(), which is centred on zero
        // for identically distributed draws.
        double x = entity.m_217043_().m_188501_() - entity.m_217043_().m_188501_();
        double y = entity.m_217043_().m_188501_() - entity.m_217043_().m_188501_();
        double z = entity.m_217043_().m_188501_() - entity.m_217043_().m_188501_();
        double randomVariance = 0.5;
        x *= randomVariance;
        y *= randomVariance;
        z *= randomVariance;
        return new Vec3(
            centeringX + seperatingX + alignmentX + x,
            centeringY + seperatingY + alignmentY + y,
            centeringZ + seperatingZ + alignmentZ + z
        );
    }
}
