package bons.furious.patch.vanilla_zero_term;

import bons.pure.terrain.DensityAudit;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.Holder;
import net.minecraft.util.CubicSpline;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.slf4j.Logger;

public final class ZeroTerms {
	private static final Logger LOGGER = LogUtils.getLogger();

	//> True = also compute the short fill next to every original fill and
	//> log the first element that differs. `-Dbons_and_furious.zeroTerm.verify`.

	public static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.zeroTerm.verify");

	/** Per patch switch. */
	public static final boolean ACTIVE = !VERIFY && !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.zeroTerm", "true"));

	/** Counters plus a shutdown summary. */
	public static final boolean METRICS = VERIFY || Boolean.getBoolean("bons_and_furious.zeroTerm.metrics");

	/** Plan results. */
	public static final byte UNDECIDED = 0;
	public static final byte NONE = 1;
	public static final byte SECOND = 2;
	public static final byte FIRST = 3;

	//< raw bits, since `-0.0 == 0.0` cannot tell the two zeros apart
	private static final long NEG_ZERO = Double.doubleToRawLongBits(-0.0D);

	static final String DFS = "net.minecraft.world.level.levelgen.DensityFunctions$";
	static final String NC = "net.minecraft.world.level.levelgen.NoiseChunk$";

	//>> any of these inside the dropped term means a second evaluation is not a plain recompute
	static final Set<String> STATEFUL = Set.of(
		NC + "CacheOnce",
		NC + "CacheAllInCell",
		NC + "NoiseInterpolator",
		DFS + "BlendDensity",
		DFS + "BlendAlpha", DFS + "BlendOffset", NC + "BlendAlpha", NC + "BlendOffset",
		DFS + "BeardifierMarker", "net.minecraft.world.level.levelgen.Beardifier",
		DFS + "Marker"
	);

	public static final LongAdder SHORT_FILLS = new LongAdder();
	public static final LongAdder RECOMPUTED = new LongAdder();
	public static final LongAdder VERIFIED = new LongAdder();
	public static final LongAdder WRONG = new LongAdder();

	private static volatile boolean announced;

	//> `ColumnCellFill$Column`, matched by name.
	private static final String COLUMN = "bons.furious.patch.vanilla_cellfill.ColumnCellFill$Column";
	private static volatile Class<?> columnClass;

	private static final Field AP2_TYPE;
	private static final Field MOA_TYPE;
	private static final Field MOA_INPUT;
	private static final Field MOA_ARGUMENT;

	static {
		Field ap2Type = null, moaType = null, moaInput = null, moaArgument = null;
		try {
			// Fields are found by name. Any failure leaves the later ones null, and plan then
			// answers NONE.
			ap2Type = field(Class.forName(DFS + "Ap2"), "f_208397_");
			Class<?> moa = Class.forName(DFS + "MulOrAdd");
			moaType = field(moa, "f_208746_");
			moaInput = field(moa, "f_208747_");
			moaArgument = field(moa, "f_208750_");
		} catch (Throwable t) {
			LOGGER.warn("Bons and Furious: vanilla_density_zero_term_skip cannot read the density records ({}); the original code runs", t.toString());
		}
		AP2_TYPE = ap2Type;
		MOA_TYPE = moaType;
		MOA_INPUT = moaInput;
		MOA_ARGUMENT = moaArgument;
		if (METRICS) {
			// The summary goes to standard output at JVM shutdown, and only when metrics or verify
			// mode is on.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("Bons and Furious vanilla_density_zero_term_skip: fills " + (VERIFY ? "that would be short " : "taken short ") + SHORT_FILLS.sum() + ", elements recomputed " + RECOMPUTED.sum() + (VERIFY ? ", fills compared " + VERIFIED.sum() + ", fills that differ " + WRONG.sum() : "")), "Bons and Furious zero-term summary"));
		}
	}

	private ZeroTerms() {}

	private static Field field(Class<?> c, String n) throws NoSuchFieldException {
		for (Field f : DensityAudit.fields(c)) if (f.getName().equals(n)) return f;
		throw new NoSuchFieldException(c.getName() + "." + n);
	}

	/**
	 * Decides which operand of an addition is a term multiplied by a constant
	 * 0 that can be left out, or {@link #NONE} for the original fill.
	 */
	public static byte plan(Object op, DensityFunction first, DensityFunction second) {
		try {
			// Only additions qualify. Any other operation keeps the original fill.
			if (AP2_TYPE == null || !"ADD".equals(((Enum<?>) AP2_TYPE.get(op)).name())) return NONE;
			// The second operand is tested first, so when both are zero terms, the second is the
			// one left out.
			byte plan = zeroTerm(second) ? SECOND : zeroTerm(first) ? FIRST : NONE;
			if (plan != NONE && !announced) {
				announced = true;
				LOGGER.info("Bons and Furious: vanilla_density_zero_term_skip applies (an addition of a term multiplied by a constant 0 is filled without evaluating that term){}", VERIFY ? " - verify mode, every fill computed both ways" : "");
			}
			return plan;
		} catch (Throwable t) {
			return NONE;
		}
	}

	/** True when `df` multiplies an input with finite bounds by a constant 0.0 and that input is accepted by the audit and holds no stateful node. */
	static boolean zeroTerm(DensityFunction df) throws ReflectiveOperationException {
		if (df == null || !df.getClass().getName().equals(DFS + "MulOrAdd")) return false;
		// `!= 0D` also accepts -0.0 as a zero and rejects NaN.
		if (!"MUL".equals(((Enum<?>) MOA_TYPE.get(df)).name()) || MOA_ARGUMENT.getDouble(df) != 0D) return false;
		DensityFunction base = (DensityFunction) MOA_INPUT.get(df);
		// Finite bounds keep every product a signed zero, since 0 times an infinity is NaN.
		return base != null
			&& Double.isFinite(base.m_207402_())
			&& Double.isFinite(base.m_207401_())
			&& DensityAudit.refusal(base) == null
			&& orderIndependent(base, new IdentityHashMap<>());
	}

	/** True when no node reachable from `node` is of a stateful class. Walks every non-primitive field of each node, visiting each node once. */
	private static boolean orderIndependent(Object node, Map<Object, Boolean> seen) throws ReflectiveOperationException {
		// A node seen before counts as clean here, because its first visit decides. Shared nodes
		// and cycles are walked once.
		if (node == null || seen.put(node, Boolean.TRUE) != null) return true;
		//> exact-class match
		if (STATEFUL.contains(node.getClass().getName())) return false;
		for (Object child : children(node)) if (!orderIndependent(child, seen)) return false;
		return true;
	}

	/** Every function, spline, held function and spline coordinate a node's fields point to. */
	private static List<Object> children(Object node) throws ReflectiveOperationException {
		List<Object> out = new ArrayList<>(4);
		for (Field f : DensityAudit.fields(node.getClass())) {
			// Primitive fields hold no nodes.
			if (f.getType().isPrimitive()) continue;
			add(out, f.get(node));
		}
		return out;
	}

	/** Functions and splines, directly, inside a Holder or inside a list, plus spline coordinates. */
	private static void add(List<Object> out, Object value) {
		if (value == null) return;
		if (value instanceof DensityFunction || value instanceof CubicSpline) out.add(value);
		else if (value instanceof Holder<?> h) {
			// Only a DensityFunction held in the Holder is followed. Other held values are
			// skipped.
			Object held = h.m_203334_();
			if (held instanceof DensityFunction) out.add(held);
		} else if (value instanceof List<?> l) for (Object e : l) add(out, e);
		else if (value.getClass().getName().equals("net.minecraft.world.level.levelgen.DensityFunctions$Spline$Coordinate")) out.add(value);
	}

	/**
	 * True for a `NoiseChunk` provider or the column provider; the column
	 * class is matched by name once and then cached.
	 */
	public static boolean positioning(DensityFunction.ContextProvider pc) {
		if (pc instanceof NoiseChunk) return true;
		if (pc == null) return false;
		Class<?> c = pc.getClass();
		Class<?> known = columnClass;
		// Once the class is cached, a match is class identity, not the name.
		if (known != null) return c == known;
		if (c.getName().equals(COLUMN)) {
			columnClass = c;
			return true;
		}
		return false;
	}

	/** True for `-0.0` or NaN. */
	private static boolean special(double v) {
		// For any other v, v + (±0.0) is v bit for bit. For -0.0 the sum depends on the sign of
		// the dropped zero (-0.0 + 0.0 is +0.0), and NaN is recomputed too.
		return Double.doubleToRawLongBits(v) == NEG_ZERO || v != v;
	}

	/**
	 * The short fill: fills with the kept operand only, then adds the
	 * dropped term back for the elements that are `-0.0` or NaN, on the
	 * operand side `second` names.
	 */
	public static void fill(double[] field, DensityFunction.ContextProvider pc, DensityFunction f1, DensityFunction f2, boolean second) {
		f1.m_207362_(field, pc);
		int recomputed = 0;
		for (int i = 0; i < field.length; ++i) {
			double v = field[i];
			if (!special(v)) continue;
			// The dropped term is evaluated only at these indices, at the context for index i.
			double addition = f2.m_207386_(pc.m_207263_(i));
			// The dropped term goes on the side named by `second`.
			field[i] = second ? addition + v : v + addition;
			++recomputed;
		}
		if (METRICS) {
			SHORT_FILLS.increment();
			if (recomputed != 0) RECOMPUTED.add(recomputed);
		}
	}

	/** The short fill plus a bitwise comparison against the original. Slow by design. */
	public static void verify(double[] field, DensityFunction.ContextProvider pc, DensityFunction f1, DensityFunction f2, boolean second) {
		// The short fill goes into a separate array, so `field` must already hold the original
		// fill.
		double[] shortField = new double[field.length];
		fill(shortField, pc, f1, f2, second);
		VERIFIED.increment();
		// Raw bits, so a different zero sign or NaN pattern counts as a difference. Only the first
		// difference per fill is logged and counted.
		for (int i = 0; i < field.length; ++i) if (Double.doubleToRawLongBits(shortField[i]) != Double.doubleToRawLongBits(field[i])) {
			WRONG.increment();
			LOGGER.error("Bons and Furious: vanilla_density_zero_term_skip verify: element {} is {} in the original fill and {} on the short path", i, field[i], shortField[i]);
			return;
		}
	}
}
