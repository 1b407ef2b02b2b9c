/*
 * Checks that ParameterListEncodes.wrapAny puts a reuse layer around a parameter-list codec. When
 * the same unchanged list of 256 bound biome entries is encoded again under registry ops with an
 * empty prefix, the answer comes from a kept encoding instead of the inner codec, until a
 * ServerStoppedEvent is posted on the Forge bus. ListCodec counts how often the inner codec really
 * runs, so each test tells a reuse from a fresh encode by reading that counter. The byte form used
 * for kept tags is checked too: bytes then read gives back an equal tag, and bytes that read
 * cannot parse give null.
 */
package bons.furious.patch.vanilla_leveldat_encode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Lifecycle;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.Test;

class ParameterListEncodesTest {
    /**
     * Registry ops over NbtOps with an owner for the biome registry key. The tests that expect
     * reuse all encode with these ops; ops built with an empty map are encoded every time.
     */
    private static final RegistryOps<Tag> OPS = new RegistryOps<>(NbtOps.f_128958_, Map.of(Registries.f_256952_, new HolderOwner<Biome>() {
    }));

    /** The list codec: writes the entries' count, counting its encodes; fails while {@code fail} is set. */
    static final class ListCodec implements Codec<Climate.ParameterList<Holder<Biome>>> {
        /**
         * Tests read this before and after encoding, so the difference is the number of real
         * encodes: 1 for two calls means the second was reused.
         */
        final AtomicInteger encodes = new AtomicInteger();
        /**
         * While set, encode returns an error result, and an error is never kept, so both calls in
         * encodesOfTwo reach the codec.
         */
        boolean fail;

        @Override
        public <T> DataResult<Pair<Climate.ParameterList<Holder<Biome>>, T>> decode(DynamicOps<T> ops, T input) {
            // Only encoding is exercised, so decoding refuses outright.
            throw new UnsupportedOperationException();
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(Climate.ParameterList<Holder<Biome>> input, DynamicOps<T> ops, T prefix) {
            encodes.incrementAndGet();
            // The tag text carries the entry count, so a replayed tag can be checked against the
            // list it was written for, for example "entries 256".
            return fail ? DataResult.error(() -> "broken")
                    : DataResult.success((T) StringTag.m_129297_("entries " + input.m_186850_().size()), Lifecycle.stable());
        }
    }

    private static Holder<Biome> biome(int i, boolean bound) {
        // With bound false the holder gets a null value, which gives a list with an unbound entry
        // that must be encoded every time.
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("b" + i)), bound ? new Biome() : null);
    }

    private static Climate.ParameterList<Holder<Biome>> list(int size) {
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> values = new ArrayList<>();
        // Each entry is a fresh ParameterPoint paired with a bound biome keyed b0, b1 … up to size
        // − 1.
        for (int i = 0; i < size; i++) values.add(Pair.of(new Climate.ParameterPoint(), biome(i, true)));
        return new Climate.ParameterList<>(values);
    }

    /**
     * Wraps the codec, encodes the list twice, and returns how often the inner codec ran: 1 means
     * the second call was reused, 2 means both ran. Raw types let any ops and prefix be passed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int encodesOfTwo(ListCodec codec, Climate.ParameterList<Holder<Biome>> list, DynamicOps ops, Object prefix) {
        Codec wrapped = ParameterListEncodes.wrapAny(codec);
        int before = codec.encodes.get();
        wrapped.encode(list, ops, prefix);
        wrapped.encode(list, ops, prefix);
        return codec.encodes.get() - before;
    }

    @Test
    void tagsRoundTripThroughTheirBytes() {
        // A tag turned into bytes and read back keeps its text.
        assertEquals("x", ((StringTag) ParameterListEncodes.read(ParameterListEncodes.bytes(StringTag.m_129297_("x")))).m_7916_());
        // An array that read cannot parse yields null rather than an exception.
        assertNull(ParameterListEncodes.read(new byte[] {99, 0}));
    }

    @Test
    @SuppressWarnings("unchecked")
    void anUnchangedLargeListIsWrittenFromItsKeptEncodingUntilTheServerStops() {
        ListCodec codec = new ListCodec();
        Codec<Climate.ParameterList<Holder<Biome>>> wrapped = ParameterListEncodes.wrapAny(codec);
        Climate.ParameterList<Holder<Biome>> list = list(256);

        // The first call runs the inner codec; the second is answered from the kept encoding, so
        // the count stays 1.
        Tag first = wrapped.encode(list, OPS, OPS.empty()).result().orElseThrow();
        Tag second = wrapped.encode(list, OPS, OPS.empty()).result().orElseThrow();
        assertEquals(1, codec.encodes.get());
        // The reused answer is a new Tag object with the same content, not the instance returned
        // first.
        assertNotSame(first, second);
        assertEquals("entries 256", ((StringTag) second).m_7916_());

        // Stopping the server drops the kept encodings, so the next encode runs the inner codec
        // again and the count reaches 2.
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        wrapped.encode(list, OPS, OPS.empty());
        assertEquals(2, codec.encodes.get());
    }

    @Test
    void otherListsOpsAndResultsAreEncodedEveryTime() {
        ListCodec codec = new ListCodec();
        // A list of 255 entries is encoded both times, while 256 was reused above, so the size
        // bound lies between them.
        assertEquals(2, encodesOfTwo(codec, list(255), OPS, OPS.empty()));
        // Plain NbtOps, not registry ops, are never reused.
        assertEquals(2, encodesOfTwo(codec, list(256), NbtOps.f_128958_, NbtOps.f_128958_.empty()));
        // A non-empty prefix is encoded every time.
        assertEquals(2, encodesOfTwo(codec, list(256), OPS, StringTag.m_129297_("prefix")));
        // Registry ops with an empty lookup map are encoded every time.
        assertEquals(2, encodesOfTwo(codec, list(256), new RegistryOps<>(NbtOps.f_128958_, Map.of()), OPS.empty()));

        Climate.ParameterList<Holder<Biome>> unbound = list(256);
        // Replacing entry 7 with an unbound holder makes this list ineligible.
        unbound.m_186850_().set(7, Pair.of(new Climate.ParameterPoint(), biome(7, false)));
        assertEquals(2, encodesOfTwo(codec, unbound, OPS, OPS.empty()));

        // Failed results are not kept, so both calls run.
        codec.fail = true;
        assertEquals(2, encodesOfTwo(codec, list(256), OPS, OPS.empty()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aChangedEntryIsEncodedAgain() {
        ListCodec codec = new ListCodec();
        Codec<Climate.ParameterList<Holder<Biome>>> wrapped = ParameterListEncodes.wrapAny(codec);
        Climate.ParameterList<Holder<Biome>> list = list(300);
        wrapped.encode(list, OPS, OPS.empty());
        // Entry 0 becomes a new pair with an equal key; the wrapper treats it as a change and
        // encodes again (count 2), and the third call reuses the new encoding.
        list.m_186850_().set(0, Pair.of(new Climate.ParameterPoint(), biome(0, true)));
        wrapped.encode(list, OPS, OPS.empty());
        wrapped.encode(list, OPS, OPS.empty());
        assertEquals(2, codec.encodes.get());
    }
}
