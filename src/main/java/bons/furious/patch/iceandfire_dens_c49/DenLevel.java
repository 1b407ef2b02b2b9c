package bons.furious.patch.iceandfire_dens_c49;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A {@link WorldGenLevel} proxy that captures an IaF dragon cave feature's
 * writes instead of placing them: states land in {@link #set} with their
 * exact update flags, and reads see what was written, so the carver runs
 * its ordinary logic unchanged. Calls the proxy does not handle itself are
 * delegated to the world.
 */
final class DenLevel implements InvocationHandler {

    /** What an unwritten cell reads as. */
    static final BlockState UNWRITTEN = Blocks.f_50069_.m_49966_();

    /** A chest whose loot table and seed the carver set while writing. */
    static final class Chest extends ChestBlockEntity {

        Chest(BlockPos pos, BlockState state) {
            super(pos, state);
        }

        /**
         * Exposes the table and seed the carver set, so commit can copy them onto the real chest;
         * null when no table was set.
         */
        ResourceLocation table() {
            return f_59605_;
        }

        long seed() {
            return f_59606_;
        }
    }

    /**
     * The real level that every call the proxy does not answer itself is forwarded to.
     */
    final WorldGenLevel world;
    /**
     * The proxy handed to the carver; each of its calls arrives in invoke.
     */
    final WorldGenLevel view;

    /**
     * All maps are keyed by the packed position, and states and flags always gain a key together
     * in set.
     */
    final Long2ObjectOpenHashMap<BlockState> states = new Long2ObjectOpenHashMap<>();
    /**
     * Kept as a byte, so only the low 8 bits of a write's flags survive.
     */
    final Long2ByteOpenHashMap flags = new Long2ByteOpenHashMap();
    final Long2ObjectOpenHashMap<Chest> chests = new Long2ObjectOpenHashMap<>();
    final List<Entity> entities = new ArrayList<>();

    private DenLevel(WorldGenLevel world) {
        this.world = world;
        // The view implements only WorldGenLevel, so casting it to any other level type fails.
        this.view = (WorldGenLevel) Proxy.newProxyInstance(
                WorldGenLevel.class.getClassLoader(),
                new Class<?>[]{WorldGenLevel.class},
                this);
    }

    static DenLevel over(WorldGenLevel world) {
        return new DenLevel(world);
    }

    /** Reads an earlier write's state, else {@link #UNWRITTEN}. */
    @SuppressWarnings("deprecation")
    BlockState state(BlockPos pos) {
        var written = states.get(pos.m_121878_());
        return written != null ? written : UNWRITTEN;
    }

    /** Records one write; always reports success. */
    boolean set(BlockPos pos, BlockState state, int flags) {
        var key = pos.m_121878_();
        states.put(key, state);
        this.flags.put(key, (byte) flags);

        // A non-chest write over a chest position drops its recorded chest, so no stale loot table
        // outlives the chest.
        if (!(state.m_60734_() instanceof ChestBlock)) {
            chests.remove(key);
        }
        return true;
    }

    /**
     * The chest entity at a written chest position, created once per
     * position and kept, so the loot table the carver sets on it is recorded.
     */
    Object blockEntity(BlockPos pos) {
        var key = pos.m_121878_();
        var state = states.get(key);
        // Only a written chest position has an entity; every other position reads as empty, and
        // the world is not asked.
        if (state == null || !(state.m_60734_() instanceof ChestBlock)) {
            return null;
        }

        var chest = chests.get(key);
        if (chest == null) {
            chests.put(key, chest = new Chest(pos.m_7949_(), state));
        }
        return chest;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Methods with no parameters receive null args.
        var count = args == null ? 0 : args.length;

        // A name with an unexpected argument count leaves its case without returning and is
        // delegated to the world below.
        switch (method.getName()) {
            case "m_8055_" -> { // getBlockState
                if (count == 1) return state((BlockPos) args[0]);
            }
            case "m_6425_" -> { // getFluidState
                if (count == 1) return state((BlockPos) args[0]).m_60819_();
            }
            case "m_7731_" -> { // setBlock
                if (count == 3) return set((BlockPos) args[0], (BlockState) args[1], (int) args[2]);
            }
            case "m_6933_" -> { // setBlock
                if (count == 4) return set((BlockPos) args[0], (BlockState) args[1], (int) args[2]);
            }
            case "m_7471_" -> { // destroyBlock, without drops
                // The cell is replaced with a state taken from its current fluid, with update
                // flags 3; nothing drops.
                if (count == 2) return set((BlockPos) args[0], state((BlockPos) args[0]).m_60819_().m_76188_(), 3);
            }
            case "m_7702_" -> { // getBlockEntity
                if (count == 1) return blockEntity((BlockPos) args[0]);
            }
            case "m_7967_" -> { // addFreshEntity
                if (count == 1) {
                    // Entities are only collected here; the world first sees them at commit.
                    entities.add((Entity) args[0]);
                    return true;
                }
            }
            // Runs as the interface default on the proxy, so the calls it makes also come back
            // through this handler.
            case "m_46859_" -> { // default method, answered through this view
                if (method.isDefault()) {
                    return InvocationHandler.invokeDefault(proxy, method, args);
                }
            }
            case "equals" -> {
                // Identity equality and hash, so the view equals only itself.
                if (count == 1) return proxy == args[0];
            }
            case "hashCode" -> {
                if (count == 0) return System.identityHashCode(proxy);
            }
            case "toString" -> {
                if (count == 0) return "cave view of " + world;
            }
            default -> {}
        }

        try {
            // The target's own exception is rethrown unwrapped, so callers see its original type.
            return method.invoke(world, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
