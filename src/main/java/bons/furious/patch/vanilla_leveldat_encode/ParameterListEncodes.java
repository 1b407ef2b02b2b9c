package bons.furious.patch.vanilla_leveldat_encode;

import com.google.common.collect.MapMaker;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Lifecycle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagTypes;
import net.minecraft.resources.DelegatingOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.biome.Climate;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.slf4j.Logger;

public final class ParameterListEncodes {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Default on (opt-out). Read every call, so an operator can switch it off live. */
    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.levelDatEncodeReuse", "true"));

    /** Shadow verification: encode fresh as well and count any difference from the kept
     *  bytes. Off unless an operator asks for it. Counters are kept either way. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.levelDatEncodeReuse.shadow");
    public static final AtomicLong HITS = new AtomicLong();
    public static final AtomicLong STORED = new AtomicLong();
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private ParameterListEncodes() {}

    /** Smallest list whose encoding is kept. */
    public static final int MIN_ENTRIES = 256;

    /** DelegatingOps' delegate field, or null when it cannot be reached. */
    private static final Field DELEGATE = delegateField();

    private static volatile boolean announced;
    private static volatile boolean stopHooked;

    /** The wrapped codecs, so a closed world's kept encodings can be dropped.
     *  Weak: no codec is kept alive by the set. */
    private static final Set<Cached<?>> CODECS =
        Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());

    /** Drop every kept encoding. Called when the server stops, not on each save. */
    static void forget() {
        // Collected codecs drop out of the weak set, so only live codecs are cleared.
        for (Cached<?> c : CODECS) c.kept.clear();
    }

    private static void hookStop() {
        // This is double-checked under the class lock with a volatile flag, so the listener is
        // registered at most once.
        if (stopHooked) return;
        synchronized (ParameterListEncodes.class) {
            if (stopHooked) return;
            stopHooked = true;
            try {
                MinecraftForge.EVENT_BUS.addListener(
                    EventPriority.LOWEST, true,
                    ServerStoppedEvent.class,
                    e -> forget());
            } catch (Throwable t) {
                // No event just means the kept NBT survives a stop; startup must not die for it.
                LOGGER.warn("Bons and Furious: vanilla_leveldat_encode_reuse could not listen for the server's stop ({}); a closed world's kept encoding may stay in memory", t.toString());
            }
        }
    }

    /** Wraps a parameter list codec; null stays null. */
    public static Codec wrapAny(Codec codec) {
        return codec == null ? null : new Cached<>(codec);
    }

    private static Field delegateField() {
        try {
            Field f = DelegatingOps.class.getDeclaredField("f_135465_");
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Bons and Furious: vanilla_leveldat_encode_reuse cannot read DelegatingOps.delegate ({}); level.dat encodes as before", e.toString());
            return null;
        }
    }

    /** The ops under a RegistryOps, or null when it cannot be read. Callers treat null
     *  as not-NBT, so an unreadable field only drops the optimisation. */
    static Object nbtDelegate(RegistryOps<?> registryOps) {
        try {
            // A null field means the lookup failed at class load. The result is then never NbtOps,
            // so encode delegates.
            return DELEGATE == null ? null : DELEGATE.get(registryOps);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /** True when every entry's value is a bound registry reference. */
    static boolean boundReferences(List<?> values) {
        for (Object o : values) {
            // Every entry must pass all three checks. A single failing entry keeps the whole list
            // from being stored.
            if (!(o instanceof Pair<?, ?> p)
                || !(p.getSecond() instanceof Holder.Reference<?> r)
                || !r.m_203633_() || r.m_203543_().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Flatten an encoding's bytes for retention. Null when not writable,
     *  which the caller reads as "do not keep". */
    public static byte[] bytes(Tag tag) {
        try {
            // This is a starting capacity only; the stream grows for larger tags.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
            DataOutputStream out = new DataOutputStream(baos);
            // The type id goes first, so read can choose the tag type before reading the payload.
            out.writeByte(tag.m_7060_());
            tag.m_6434_(out);
            out.flush();
            return baos.toByteArray();
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    public static Tag read(byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            byte id = in.readByte();
            // This reverses bytes(): one type byte, then that type's payload. Any failure returns
            // null, and the caller then encodes normally.
            return TagTypes.m_129397_(id).m_7300_(in, 0,
                NbtAccounter.f_128917_);
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * The owner and list an encoding was made from, with the list's entries kept by identity,
     * plus the bytes and lifecycle of that encoding. A moved or swapped entry falls back to a
     * real encode rather than trusted bytes.
     */
    record Entry(Object owner, List<?> values, Object[] identities, byte[] bytes, Lifecycle lifecycle) {
        boolean same(Object owner, List<?> values) {
            // Checking the size first keeps the loop from indexing past either array.
            if (owner != this.owner || values != this.values || values.size() != identities.length) return false;
            for (int i = 0; i < identities.length; i++) if (values.get(i) != identities[i]) return false;
            return true;
        }
    }

    /**
     * Codec whose ENCODE may reuse a kept encoding of an unchanged list. Keys are weak, so
     * the map forgets a list - and its bytes - once the list is gone. DECODE is always
     * delegated.
     */
    static final class Cached<T> implements Codec<Climate.ParameterList<T>> {
        private final Codec<Climate.ParameterList<T>> delegate;
        private final ConcurrentMap<Object, Entry> kept =
            new MapMaker().weakKeys().makeMap();

        Cached(Codec<Climate.ParameterList<T>> delegate) {
            this.delegate = delegate;
            CODECS.add(this);
        }

        @Override
        public <S> DataResult<Pair<Climate.ParameterList<T>, S>> decode(DynamicOps<S> ops, S input) {
            return delegate.decode(ops, input);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <S> DataResult<S> encode(Climate.ParameterList<T> input, DynamicOps<S> ops, S prefix) {
            // Only a RegistryOps over NbtOps, encoding onto the empty prefix, may use kept bytes.
            if (!enabled || input == null || !(ops instanceof RegistryOps<?> registryOps)
                || prefix != ops.empty() || nbtDelegate(registryOps) != NbtOps.f_128958_) {
                return delegate.encode(input, ops, prefix);
            }
            Object owner = registryOps.m_255056_(Registries.f_256952_).orElse(null);
            List<?> values = input.m_186850_();
            // The map compares keys by identity (Guava weak keys), so only this exact list object
            // can hit. Without an owner nothing is looked up or kept.
            Entry hit = owner == null ? null : kept.get(input);
            // A hit also needs the same owner, the same list object and every entry identical by
            // position. Otherwise it falls through to a real encode, which then replaces the kept
            // entry.
            if (hit != null && hit.same(owner, values)) {
                // Kept bytes are parsed into a new Tag on every hit, so a caller that changes the
                // returned tag cannot alter what later hits return.
                Tag tag = read(hit.bytes());
                if (tag != null) {
                    HITS.incrementAndGet();
                    // With shadow on, a hit still pays for a full encode. Only the kept result is
                    // returned, whatever the comparison finds.
                    if (SHADOW) shadow(delegate.encode(input, ops, prefix), hit.bytes());
                    return DataResult.success((S) tag, hit.lifecycle());
                }
            }
            DataResult<S> out = delegate.encode(input, ops, prefix);
            // Only a clean, fully-bound encoding of a big list is kept; an error or an
            // unbound entry encodes every time.
            if (owner != null && values.size() >= MIN_ENTRIES && out.error().isEmpty()
                && out.result().orElse(null) instanceof Tag tag && boundReferences(values)) {
                byte[] bytes = bytes(tag);
                if (bytes != null) {
                    // The stop listener is added only once something is kept, so it stays
                    // unregistered if reuse never applies.
                    hookStop();
                    // toArray records each entry's identity at store time. Entry.same later
                    // compares the live list against this record.
                    kept.put(input, new Entry(owner, values, values.toArray(), bytes, out.lifecycle()));
                    STORED.incrementAndGet();
                    if (!announced) {
                        announced = true;
                        LOGGER.info("Bons and Furious: vanilla_leveldat_encode_reuse applies (an inline biome parameter list of {} entries is written into level.dat from its kept encoding while it is unchanged){}",
                            values.size(), SHADOW ? " - shadow verification on" : "");
                    }
                }
            }
            return out;
        }

        /** Compare a fresh encoding with the kept bytes, counting and logging (up to 20)
         *  differences. Runs only when shadow verification is on. */
        private static <S> void shadow(DataResult<S> fresh, byte[] kept) {
            SHADOW_CHECKS.incrementAndGet();
            // A failed fresh encode leaves now null. Since kept is never null, Arrays.equals is
            // false and the failure counts as a mismatch, logged with -1 bytes.
            byte[] now = fresh.error().isEmpty() && fresh.result().orElse(null) instanceof Tag tag
                ? bytes(tag) : null;
            if (!Arrays.equals(now, kept)) {
                long n = SHADOW_MISMATCHES.incrementAndGet();
                // The counter keeps rising past 20; only the logging stops.
                if (n <= 20) {
                    LOGGER.warn("Bons and Furious: vanilla_leveldat_encode_reuse shadow mismatch: fresh encoding {} bytes, kept {} bytes",
                        now == null ? -1 : now.length, kept.length);
                }
            }
        }
    }
}
