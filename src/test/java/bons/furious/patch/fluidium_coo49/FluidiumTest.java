/*
 * Tests a per-chunk memo of FTB Chunks claim answers, the class-file audit that decides whether
 * that memo may serve cached answers, and a handler that queues a refresh when a player leaves a
 * dimension. The memo tests install a claim manager through FTBChunksAPI and set
 * ClaimMemo.verified by hand. The audit tests build ASM ClassNode trees of the manager and pass
 * them to FluidiumPlugin. The API manager, the audit verdict and the verified flag are static, so
 * clear() resets them after every test.
 */
package bons.furious.patch.fluidium_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.objectweb.asm.Opcodes.ACC_PRIVATE;
import static org.objectweb.asm.Opcodes.ACC_PUBLIC;
import static org.objectweb.asm.Opcodes.GETFIELD;
import static org.objectweb.asm.Opcodes.INVOKESPECIAL;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import me.kall.fluidium.common.data.ActiveChunks;
import me.kall.fluidium.common.integration.IChecker;
import me.kall.fluidium.common.integration.ftbchunks.FTBChecker;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

class FluidiumTest {
    private final AtomicInteger asked = new AtomicInteger();
    /**
     * The wrapped original claim check: every call is counted in asked, and it always answers true
     * because the incremented count is above zero.
     */
    private final Operation<Boolean> ftb = args -> asked.incrementAndGet() > 0;
    private final ServerLevel level = new ServerLevel();

    @AfterEach
    void clear() {
        // Resets static state so that one test's manager, verdict or verified flag does not carry
        // into the next test.
        FTBChunksAPI.api().setManager(null);
        FluidiumPlugin.managerVerdict = null;
        ClaimMemo.verified = 0;
    }

    @Test
    void claimAnswersAreKeptPerChunkUntilAClaimChanges() {
        FTBChunksAPI.api().setManager(new ClaimedChunkManagerImpl());
        // With verified at 1 the memo skips resolving the audit verdict and may answer from its
        // cache.
        ClaimMemo.verified = 1;
        FTBChecker checker = new FTBChecker();
        // Blocks (17, -1) and (31, -16) both lie in chunk (1, -1), since 17>>4 and 31>>4 are 1 and
        // -1>>4 and -16>>4 are -1. The second call is answered from the memo, so asked stays at 1.
        assertTrue(ClaimMemo.claimed(checker, level, new BlockPos(17, 64, -1), ftb));
        assertTrue(ClaimMemo.claimed(checker, level, new BlockPos(31, 0, -16), ftb));
        assertEquals(1, asked.get());
        // bump() moves the claim epoch on, so answers memoized before it no longer count.
        ClaimMemo.bump();
        // After the bump, chunk (1, -1) is asked again (2), block x 32 falls in chunk 2 (3), and a
        // different IChecker is not served from the FTBChecker's memo (4).
        ClaimMemo.claimed(checker, level, new BlockPos(17, 64, -1), ftb);
        ClaimMemo.claimed(checker, level, new BlockPos(32, 64, -1), ftb);
        ClaimMemo.claimed(new IChecker() {}, level, new BlockPos(17, 64, -1), ftb);
        assertEquals(4, asked.get());
    }

    @Test
    void withoutTheAuditVerdictTheMemoStandsDown() {
        FTBChunksAPI.api().setManager(new ClaimedChunkManagerImpl());
        // verified starts at 0 and no manager verdict is set, so the first call resolves verified
        // to -1 and both calls reach the original check.
        ClaimMemo.claimed(new FTBChecker(), level, BlockPos.f_121853_, ftb);
        ClaimMemo.claimed(new FTBChecker(), level, BlockPos.f_121853_, ftb);
        assertEquals(2, asked.get());
        assertEquals(-1, ClaimMemo.verified);
        // fieldWidened gives no message for the real manager class, and a failure message for
        // Object, which has no claim map field.
        assertEquals("", ClaimMemo.fieldWidened(ClaimedChunkManagerImpl.class));
        assertTrue(ClaimMemo.fieldWidened(Object.class).startsWith("the claim map field could not be inspected"));
    }

    @Test
    void theManagerAuditPassesOnlyAPrivateMapBumpedByBothMutators() {
        // postApply on the manager target with the epoch mixin runs the audit and stores its
        // result in managerVerdict, and no message means it passed.
        new FluidiumPlugin().postApply(FluidiumPlugin.MANAGER, manager(ACC_PRIVATE, true), FluidiumPlugin.EPOCH_MIXIN, null);
        assertEquals("", FluidiumPlugin.managerVerdict);
        // inspectManager reports a claim map field that is not private, and an unregister method
        // that calls something other than the merged bump.
        assertEquals("the claim map field is not private", FluidiumPlugin.inspectManager(manager(ACC_PUBLIC, true)));
        assertEquals("ClaimedChunkManagerImpl." + FluidiumPlugin.UNREGISTER + " does not call the epoch bump",
                FluidiumPlugin.inspectManager(manager(ACC_PRIVATE, false)));
        ClassNode widened = manager(ACC_PRIVATE, true);
        // An extra method that reads the claim map is reported whatever it calls, because only the
        // two mutators may use the map.
        widened.methods.add(method("peek()V", "-"));
        assertEquals("ClaimedChunkManagerImpl.peek()V uses the claim map", FluidiumPlugin.inspectManager(widened));
    }

    @Test
    void aDepartedDimensionIsQueuedOnTheServerThread() {
        MinecraftServer server = new MinecraftServer() {};
        ServerPlayer player = new ServerPlayer();
        player.f_8924_ = server;
        // departed queues a task on the player's server instead of running it, so one task is
        // pending.
        DepartedRefresh.departed(new PlayerChangedDimensionEvent(player, level.m_46472_()));
        assertEquals(1, server.m_18696_());
        // Once the queued work runs, the departed dimension's id is in
        // ActiveChunks.UPDATE_REQUIRED. remove both checks this and clears it for other tests.
        server.m_18699_();
        assertTrue(ActiveChunks.UPDATE_REQUIRED.remove(level.m_46472_().m_135782_()));
        // With no server on the player, nothing is queued.
        player.f_8924_ = null;
        DepartedRefresh.departed(new PlayerChangedDimensionEvent(player, level.m_46472_()));
        assertEquals(0, server.m_18696_());
    }

    /** The manager as Mixin leaves it: both mutators read the claim map and call the merged bump (or another). */
    private static ClassNode manager(int fieldAccess, boolean bumpUnregister) {
        ClassNode node = new ClassNode();
        node.name = FluidiumPlugin.MANAGER;
        node.fields.add(new FieldNode(fieldAccess, FluidiumPlugin.FIELD, FluidiumPlugin.FIELD_DESC, null, null));
        // The bump is recognised by its MixinMerged annotation naming the epoch mixin, not by its
        // name.
        MethodNode handler = new MethodNode(ACC_PRIVATE, "handler$bump", "()V", null, null);
        AnnotationNode merged = new AnnotationNode(FluidiumPlugin.MERGED);
        merged.values = List.of("mixin", FluidiumPlugin.EPOCH_MIXIN);
        handler.visibleAnnotations = List.of(merged);
        node.methods.add(handler);
        node.methods.add(method(FluidiumPlugin.REGISTER, "handler$bump"));
        // Passing false makes unregister call "other", which fails the audit.
        node.methods.add(method(FluidiumPlugin.UNREGISTER, bumpUnregister ? "handler$bump" : "other"));
        return node;
    }

    /** A method that reads the claim map, then calls the manager's {@code call}. */
    private static MethodNode method(String key, String call) {
        // Splits a key such as "peek()V" at its first parenthesis into the name "peek" and the
        // descriptor "()V".
        int paren = key.indexOf('(');
        MethodNode method = new MethodNode(ACC_PUBLIC, key.substring(0, paren), key.substring(paren), null, null);
        // This GETFIELD on the claim map is what the audit counts as a use of the map.
        method.instructions.add(new FieldInsnNode(GETFIELD, FluidiumPlugin.MANAGER, FluidiumPlugin.FIELD, FluidiumPlugin.FIELD_DESC));
        method.instructions.add(new MethodInsnNode(INVOKESPECIAL, FluidiumPlugin.MANAGER, call, "()V"));
        return method;
    }
}
