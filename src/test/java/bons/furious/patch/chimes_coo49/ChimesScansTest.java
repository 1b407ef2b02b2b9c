package bons.furious.patch.chimes_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.client_shake_gate.EntityWalks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

class ChimesScansTest {
    /** A Mob class node: getTarget reads the target field, and the named methods write it. */
    static ClassNode mob(boolean plainGetter, String... writers) {
        ClassNode node = new ClassNode();
        node.name = ChimesPlugin.MOB;
        MethodNode get = new MethodNode(Opcodes.ACC_PUBLIC, ChimesPlugin.GET_TARGET, ChimesPlugin.GET_TARGET_DESC, null, null);
        get.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        get.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, ChimesPlugin.MOB, ChimesPlugin.TARGET_FIELD, ChimesPlugin.TARGET_DESC));
        if (!plainGetter) get.instructions.add(new InsnNode(Opcodes.DUP));
        get.instructions.add(new InsnNode(Opcodes.ARETURN));
        node.methods.add(get);
        for (String writer : writers) {
            MethodNode set = new MethodNode(Opcodes.ACC_PUBLIC, writer, ChimesPlugin.SET_TARGET_DESC, null, null);
            set.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
            set.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
            set.instructions.add(new FieldInsnNode(Opcodes.PUTFIELD, ChimesPlugin.MOB, ChimesPlugin.TARGET_FIELD, ChimesPlugin.TARGET_DESC));
            set.instructions.add(new InsnNode(Opcodes.RETURN));
            node.methods.add(set);
        }
        return node;
    }

    @Test
    void theClientSkipTrustsOnlyAPlainTargetFieldWrittenBySetTarget() {
        assertEquals("", ChimesPlugin.inspectMob(mob(true, ChimesPlugin.SET_TARGET)));
        assertTrue(ChimesPlugin.inspectMob(mob(false, ChimesPlugin.SET_TARGET)).contains("not the plain field read"));
        assertTrue(ChimesPlugin.inspectMob(mob(true, ChimesPlugin.SET_TARGET, "m_6703_")).contains("m_6703_"));
        ClassNode empty = new ClassNode();
        empty.name = ChimesPlugin.MOB;
        assertTrue(ChimesPlugin.inspectMob(empty).contains("missing"));
        assertEquals("", ChimesScans.fieldWidened());
    }

    static class Seeker extends Phantom {
        final Level level;

        Seeker(Level level) {
            this.level = level;
        }

        @Override
        public Level m_9236_() {
            return level;
        }

        @Override
        public LivingEntity m_5448_() {
            return null;
        }
    }

    @Test
    void aClientPhantomWithATargetOrAnOwnGetTargetStandsTheSkipDown() {
        try {
            ChimesScans.targetSet(new Phantom(), new Phantom());
            ChimesScans.targetSet(new Seeker(new Level(false) {
            }), new Phantom());
            ChimesScans.targetSet(new Seeker(new Level(true) {
            }), null);
            ChimesScans.phantomConstructed(Phantom.class);
            assertFalse(ChimesScans.clientTargetSeen);
            assertNull(ChimesScans.clientUnsafe);
            ChimesScans.targetSet(new Seeker(new Level(true) {
            }), new Phantom());
            assertTrue(ChimesScans.clientTargetSeen);
            ChimesScans.phantomConstructed(Seeker.class);
            assertNotNull(ChimesScans.clientUnsafe);
        } finally {
            ChimesScans.clientTargetSeen = false;
            ChimesScans.clientUnsafe = null;
        }
    }

    @Test
    void eachBlockSearchesOnceEveryNTicksAtItsOwnOffset() {
        BlockPos pos = new BlockPos(12, 70, -5);
        int n = 4, offset = ChimesScans.offset(pos, n), due = 0;
        assertTrue(offset >= 0 && offset < n);
        for (long tick = 100; tick < 100 + 3 * n; tick++) {
            if (ChimesScans.scanTick(tick, pos, n)) due++;
        }
        assertEquals(3, due);
    }

    @Test
    void offTickSearchesWalkNoEntitySections() {
        BlockPos pos = new BlockPos(3, 64, 9);
        List<Boolean> leftOut = new ArrayList<>();
        EntityTypeTest<Phantom, Phantom> phantoms = () -> Phantom.class;
        for (long tick = 0; tick < 4; tick++) {
            long time = tick;
            Level level = new Level(false) {
                @Override
                public long m_46467_() {
                    return time;
                }
            };
            Operation<List> search = args -> {
                leftOut.add(EntityWalks.leaveOut(args[0], phantoms));
                return List.of();
            };
            ChimesScans.interval(level, pos, Phantom.class, null, search);
            ChimesScans.interval(level, pos, LivingEntity.class, null, search);
        }
        assertEquals(8, leftOut.size());
        assertEquals(3, leftOut.stream().filter(b -> b).count());
    }
}
