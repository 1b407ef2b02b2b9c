package bons.furious.patch.create_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class IdleBehavioursTest {
    /** A behaviour as the mixin leaves it, counting its ticks. */
    static class Idle extends BlockEntityBehaviour implements IdleBehaviourState {
        int ticks;

        @Override
        public boolean bons$idleBehaviour() {
            return IdleBehaviours.classify(getClass()) == 1;
        }
    }

    static class Ticking extends Idle {
        @Override
        public void tick() {
            ticks++;
        }
    }

    static class LazyTicking extends Idle {
        public void lazyTick() {
        }
    }

    static class InheritsTick extends Ticking {
    }

    static class Plain extends SmartBlockEntity {
        Plain() {
            super(null, null, null);
        }
    }

    static class OwnWalk extends Plain {
        @Override
        public Collection<BlockEntityBehaviour> getAllBehaviours() {
            return List.of();
        }
    }

    @Test
    void behavioursThatDeclareNoTickAreNotTicked() {
        Idle idle = new Idle();
        Ticking ticking = new Ticking();
        List.of(idle, ticking).forEach(IdleBehaviours.GATED_TICK);
        assertEquals(1, ticking.ticks);
        assertEquals(0, idle.ticks);
    }

    @Test
    void aClassIsIdleOnlyWhenNoneOfItsClassesBelowTheBaseDeclaresTickOrLazyTick() {
        assertEquals(1, IdleBehaviours.classify(Idle.class));
        assertEquals(2, IdleBehaviours.classify(Ticking.class));
        assertEquals(2, IdleBehaviours.classify(LazyTicking.class));
        assertEquals(2, IdleBehaviours.classify(InheritsTick.class));
        assertEquals(1, IdleBehaviours.classifyEntity(Plain.class));
        assertEquals(2, IdleBehaviours.classifyEntity(OwnWalk.class), "a block entity with its own walk");
    }
}
