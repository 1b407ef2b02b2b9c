package bons.furious.patch.goety_brew_coo49;

import bons.furious.mixin.goety_brew_coo49.GbNamedContentsAccessor;

import com.Polarice3.Goety.common.effects.brew.BrewEffects;
import com.Polarice3.Goety.config.BrewConfig;
import com.Polarice3.Goety.init.ModTags;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.IdMappingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the brew effects table Goety's brewing book pages build and hands it out again while the
 * contents of the villagers tag, the tag and id generations and every {@code BrewConfig} value are
 * unchanged. Switched by the property {@code bons_and_furious.goetyBrewEffectsPageMemo} (default
 * {@code true}).
 *
 * <p>Shadow mode ({@code -Dbons_and_furious.goetyBrewEffectsPageMemo.shadow=true}) builds a new
 * table on every kept hit, compares it with the kept one through {@link #difference}, logs the
 * first mismatches and hands out the new table.
 */
public final class GoetyBrews {
	static final String KEY = "goety_brew_effects_page_memo";
	/** On by default; off when the system property is {@code false}. */
	public static volatile boolean enabled = flag("goetyBrewEffectsPageMemo");
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.goetyBrewEffectsPageMemo.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static long keptHits, builds;
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	/** Bumped once per {@code TagsUpdatedEvent}. */
	static volatile int tagGeneration;
	/** Bumped once per {@code IdMappingEvent}. */
	static volatile int idGeneration;
	private static volatile boolean announced;
	/** The kept table together with the inputs it was built from. */
	private static volatile Kept kept;
	/** The registry's villagers tag, looked up once. */
	private static volatile HolderSet.Named<EntityType<?>> villagersTag;
	/** The table plus the config snapshot, the villagers tag contents and both generations it was built with. */
	private record Kept(BrewEffects table, Object[] config, Object villagers, int tagGen, int idGen) {}

	private GoetyBrews() { }

	private static boolean flag(String name) {
		return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
	}

	/** The listeners are registered when the enabled memo is first consulted. */
	private static final class Listeners {
		static final boolean READY = register();

		private static boolean register() {
			try {
				// The generations are only compared for equality, so overflow just wraps. HIGHEST
				// priority bumps them before lower-priority listeners run.
				MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, TagsUpdatedEvent.class, event -> ++tagGeneration);
				MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, IdMappingEvent.class, event -> ++idGeneration);
				return true;
			} catch (Throwable t) {
				LOGGER.warn("Bons and Furious: {} cannot listen for tag reloads and id remaps ({}); Goety's brewing pages build their tables as before", KEY, t.toString());
				return false;
			}
		}
	}

	/** Every static {@code ConfigValue} of {@code BrewConfig}, or {@code null} when none can be read. */
	private static final class Config {
		static final ForgeConfigSpec.ConfigValue<?>[] VALUES = find();

		private static ForgeConfigSpec.ConfigValue<?>[] find() {
			try {
				List<ForgeConfigSpec.ConfigValue<?>> found = new ArrayList<>();
				for (Field f : BrewConfig.class.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && ForgeConfigSpec.ConfigValue.class.isAssignableFrom(f.getType())) {
						f.setAccessible(true);
						// The pattern also skips a field that still holds null.
						if (f.get(null) instanceof ForgeConfigSpec.ConfigValue<?> value)
							found.add(value);
					}
				// An empty list gives null, because an empty snapshot would match every call and
				// key nothing.
				return found.isEmpty() ? null : found.toArray(new ForgeConfigSpec.ConfigValue<?>[0]);
			} catch (Throwable t) {
				LOGGER.warn("Bons and Furious: {} cannot read Goety's brew config ({}); Goety's brewing pages build their tables as before", KEY, t.toString());
				return null;
			}
		}
	}

	/** The current value of every brew config spec, or {@code null} when they cannot be read. */
	static Object[] config() {
		ForgeConfigSpec.ConfigValue<?>[] specs = Config.VALUES;
		if (specs == null)
			return null;
		Object[] snapshot = new Object[specs.length];
		try {
			for (int i = 0; i < specs.length; i++)
				snapshot[i] = specs[i].get();
			return snapshot;
		} catch (Throwable t) {
			// A single failing get drops the whole snapshot; table then builds without keeping.
			return null;
		}
	}

	/** The contents of the registry's villagers tag, or {@code null} while the registry has no such tag. */
	static Object villagersContents() {
		HolderSet.Named<EntityType<?>> tag = villagersTag;
		// Only a found tag is remembered. While it is absent, each call looks it up again.
		if (tag == null) {
			Optional<HolderSet.Named<EntityType<?>>> villagers = BuiltInRegistries.f_256780_.m_203431_(ModTags.EntityTypes.VILLAGERS);
			if (villagers.isEmpty())
				return null;
			tag = villagers.get();
			villagersTag = tag;
		}
		return ((GbNamedContentsAccessor) tag).bons$goetyBrewNamedContents();
	}

	/** Whether every value spec still holds the snapshot value (identity or {@code equals}). */
	private static boolean sameConfig(ForgeConfigSpec.ConfigValue<?>[] specs, Object[] snapshot) {
		if (snapshot.length != specs.length)
			return false;
		try {
			for (int i = 0; i < specs.length; i++) {
				Object now = specs[i].get();
				Object then = snapshot[i];
				// For example, now 5 and then 5 as separate boxed values pass by equals. A null
				// now with a non-null then counts as a change.
				if (now != then && (now == null || !now.equals(then)))
					return false;
			}
			return true;
		} catch (Throwable t) {
			// A failing read counts as changed, so the table is rebuilt.
			return false;
		}
	}

	/**
	 * The kept table while all its inputs are unchanged, else a table from {@code operation}, kept
	 * when the config snapshot can be taken. Disabled, without listeners, without the villagers tag
	 * or without config values it always calls {@code operation}.
	 */
	public static BrewEffects table(Operation<BrewEffects> operation) {
		// Reading Listeners.READY registers the listeners on first use. While the memo is disabled
		// they are never registered.
		if (!enabled || !Listeners.READY)
			return operation.call();
		// Both generations are read before the build. An event that fires during the build leaves
		// the kept entry behind the counters, so the next call rebuilds.
		int tagGen = tagGeneration;
		int idGen = idGeneration;
		Object villagers = villagersContents();
		ForgeConfigSpec.ConfigValue<?>[] specs = Config.VALUES;
		if (villagers == null || specs == null)
			return operation.call();
		// The villagers contents are compared by identity, so a new contents object counts as a
		// change even when its members are the same.
		Kept current = kept;
		// Same tag contents, same generations and same config values: the kept table still applies.
		if (current != null && current.villagers == villagers && current.tagGen == tagGen && current.idGen == idGen && sameConfig(specs, current.config))
			if (SHADOW)
				return shadow(current.table, operation.call());
			else {
				// Shadow hits never reach this line: they build, compare and hand out a new table.
				// This is the only place the kept table is handed out.
				++keptHits;
				return current.table;
			}
		// The snapshot is taken before the build for the same reason: a config change during the
		// build fails the next comparison.
		Object[] snapshot = config();
		// Without a snapshot nothing new is kept, and the previous kept entry stays in place.
		if (snapshot == null)
			return operation.call();
		BrewEffects fresh = operation.call();
		++builds;
		// Table and key are published together as one record, so a reader never pairs a table with
		// another build's inputs.
		kept = new Kept(fresh, snapshot, villagers, tagGen, idGen);
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: {}: Goety's brewing book pages share one brew table until the brew config changes, tags reload or ids remap{}", KEY, SHADOW ? " (SHADOW MODE: every hand-out is compared with a new table)" : "");
		}
		return fresh;
	}

	private static BrewEffects shadow(BrewEffects kept, BrewEffects fresh) {
		SHADOW_CHECKS.incrementAndGet();
		String diff = difference(kept, fresh);
		// Every mismatch is counted, but only the first 20 are logged. The new table is returned
		// either way.
		if (diff != null && SHADOW_MISMATCHES.incrementAndGet() <= 20)
			LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the kept brew table differs from a new one ({})", KEY, SHADOW_MISMATCHES.get(), diff);
		return fresh;
	}

	/**
	 * First difference between two objects, {@code null} when equal. Compares every instance field:
	 * maps entry by entry in order, item stacks by item, count and tag, {@code com.Polarice3}
	 * members field by field, everything else by {@code equals}.
	 */
	public static String difference(Object a, Object b) {
		try {
			// Fields come from a's class. A b of another class makes f.get throw, and so does a
			// null a; both are reported as not comparable.
			for (Field f : fields(a.getClass())) {
				String at = compare(f.get(a), f.get(b), f.getName());
				if (at != null)
					return at;
			}
			return null;
		} catch (Throwable t) {
			return "not comparable: " + t;
		}
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> out = new ArrayList<>();
		// Superclass fields are included; static fields are not.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					out.add(f);
				}
		return out;
	}

	private static String compare(Object x, Object y, String path) throws IllegalAccessException {
		if (x == y)
			return null;
		if (x == null || y == null)
			return path + ": one is null";
		// Maps are compared in iteration order, so two equal maps ordered differently report a key
		// mismatch. Equal sizes let yi.next() keep pace with xi.
		if (x instanceof Map<?, ?> xm && y instanceof Map<?, ?> ym) {
			if (xm.size() != ym.size())
				return path + ": " + xm.size() + " vs " + ym.size() + " entries";
			Iterator<? extends Map.Entry<?, ?>> xi = xm.entrySet().iterator(), yi = ym.entrySet().iterator();
			while (xi.hasNext()) {
				Map.Entry<?, ?> xe = xi.next(), ye = yi.next();
				if (!Objects.equals(xe.getKey(), ye.getKey()))
					return path + ": keys in another order (" + xe.getKey() + " / " + ye.getKey() + ")";
				String at = compare(xe.getValue(), ye.getValue(), path + "[" + xe.getKey() + "]");
				if (at != null)
					return at;
			}
			return null;
		}
		if (x instanceof ItemStack xs && y instanceof ItemStack ys)
			return xs.m_41720_() == ys.m_41720_() && xs.m_41613_() == ys.m_41613_() && Objects.equals(xs.m_41783_(), ys.m_41783_()) ? null : path + ": another stack";
		// This check comes after maps and stacks, so those compare across implementation classes.
		if (x.getClass() != y.getClass())
			return path + ": " + x.getClass().getSimpleName() + " vs " + y.getClass().getSimpleName();
		// Goety classes are walked field by field instead of through equals.
		if (x.getClass().getName().startsWith("com.Polarice3.")) {
			for (Field f : fields(x.getClass())) {
				// descriptionId is left out of the comparison.
				if (f.getName().equals("descriptionId"))
					continue;
				String at = compare(f.get(x), f.get(y), path + "." + f.getName());
				if (at != null)
					return at;
			}
			return null;
		}
		return x.equals(y) ? null : path + ": " + x + " vs " + y;
	}
}
