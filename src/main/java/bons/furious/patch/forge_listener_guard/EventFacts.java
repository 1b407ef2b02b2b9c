package bons.furious.patch.forge_listener_guard;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Set;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Resolver bound to one event class; every class it loads goes through that class's loader, so
 * names resolve as the event sees them.
 */
public final class EventFacts implements PrologueAnalyser.Resolver {
    // Fact ids: which final event field a handler's condition reads.
    static final int
        NONE = 0,
        TICK_PHASE = 1,   // final TickEvent.phase
        TICK_SIDE = 2,   // final TickEvent.side
        TICK_TYPE = 3,   // final TickEvent.type
        LEVEL_TICK_LEVEL = 4,   // final LevelTickEvent.level
        STAGE = 5,   // final RenderLevelStageEvent.stage
        LIVING_ENTITY = 6,   // final LivingEvent.livingEntity
        PLAYER_TICK_PLAYER = 7;   // final PlayerTickEvent.player

    static final String TICK = "net.minecraftforge.event.TickEvent";
    static final String LEVEL_TICK = TICK + "$LevelTickEvent";
    static final String PLAYER_TICK = TICK + "$PlayerTickEvent";
    static final String LIVING = "net.minecraftforge.event.entity.living.LivingEvent";
    static final String STAGE_EVENT = "net.minecraftforge.client.event.RenderLevelStageEvent";
    static final String LEVEL = "net.minecraft.world.level.Level";

    // Enum classes whose public static final constants may be resolved by name.
    static final Set<String> CONSTANT_CLASSES = Set.of(
        "net/minecraftforge/event/TickEvent$Phase",
        "net/minecraftforge/event/TickEvent$Type",
        "net/minecraftforge/fml/LogicalSide",
        "net/minecraftforge/client/event/RenderLevelStageEvent$Stage");

    final Class<?> eventClass;
    private final ClassLoader loader;

    EventFacts(Class<?> eventClass) {
        this.eventClass = eventClass;
        this.loader = eventClass.getClassLoader();
    }

    private Class<?> loaded(String jvmName) {
        try {
            // initialize=false, so looking a class up never runs its static initialiser; any
            // failure becomes null, which callers turn into NONE or false.
            return Class.forName(jvmName.replace('/', '.'), false, loader);
        } catch (Throwable swallow) {
            return null;
        }
    }

    // The fact for a non-static final field the interpreter recognises, or NONE.
    static int factOfField(Field field) {
        // Only instance finals qualify: a final field keeps the value set at construction,
        // whichever accessor path reaches it.
        if (field == null || Modifier.isStatic(field.getModifiers()) || !Modifier.isFinal(field.getModifiers()))
            return NONE;
        String owner = field.getDeclaringClass().getName();
        String name = field.getName();
        if (owner.equals(TICK))
            return switch (name) {
                case "phase" -> TICK_PHASE;
                case "side" -> TICK_SIDE;
                case "type" -> TICK_TYPE;
                default -> NONE;
            };
        if (owner.equals(LEVEL_TICK) && name.equals("level")) return LEVEL_TICK_LEVEL;
        if (owner.equals(PLAYER_TICK) && name.equals("player")) return PLAYER_TICK_PLAYER;
        if (owner.equals(LIVING) && name.equals("livingEntity")) return LIVING_ENTITY;
        if (owner.equals(STAGE_EVENT) && name.equals("stage")) return STAGE;
        return NONE;
    }

    // Field resolution by name and descriptor along the superclass chain from the receiver.
    private static Field field(Class<?> receiver, String name, String descriptor) {
        // The first match walking up from the receiver wins, so a subclass field hides a
        // same-named superclass field; descriptors look like
        // "Lnet/minecraftforge/event/TickEvent$Phase;".
        for (Class<?> c = receiver; c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name) && Type.getDescriptor(f.getType()).equals(descriptor))
                    return f;
        return null;
    }

    private boolean supertypeOfEvent(String ownerInternal) {
        return Profiles.isSubtype(eventClass, ownerInternal.replace('/', '.'));
    }

    @Override
    public int eventField(String owner, String name, String descriptor) {
        // Cheap name-based check first; the loaded class is checked again below against a
        // same-named class from another loader.
        if (!supertypeOfEvent(owner)) return NONE;
        // A field read by the handler: the owner must be a supertype of the event class and the field public.
        Class<?> ownerClass = loaded(owner);
        if (ownerClass == null || !ownerClass.isAssignableFrom(eventClass)) return NONE;
        Field f = field(ownerClass, name, descriptor);
        return f != null && Modifier.isPublic(f.getModifiers()) ? factOfField(f) : NONE;
    }

    @Override
    public int eventGetter(int opcode, String owner, String name, String descriptor) {
        // Only no-argument, object-returning virtual calls can be accessors of these fields.
        if (opcode != Opcodes.INVOKEVIRTUAL || !descriptor.startsWith("()L") || !supertypeOfEvent(owner))
            return NONE;
        // An accessor call: resolve the getter at eventClass, since that is what a virtual call dispatches to.
        Class<?> ownerClass = loaded(owner);
        if (ownerClass == null || ownerClass.isInterface() || !ownerClass.isAssignableFrom(eventClass)) return NONE;
        // deep=false skips private methods, which a virtual call from outside the class never
        // dispatches to.
        Field declared = getterField(eventClass, name, descriptor, false, 0);
        return factOfField(declared);
    }

    // The final field a trivial accessor returns, or null. Follows at most a few chained accessor calls.
    static Field getterField(Class<?> receiver, String name, String descriptor, boolean deep, int depth) {
        // Depth runs 0..3, so at most four accessor bodies are inspected, and an accessor that
        // calls itself still terminates.
        if (depth > 3) return null;
        Method accessor = null;
        // The loop stops at the first class declaring a match, which is the method virtual
        // dispatch picks for a non-private target.
        for (Class<?> c = receiver; c != null && accessor == null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && Type.getMethodDescriptor(m).equals(descriptor)
                        && !Modifier.isStatic(m.getModifiers()) && !Modifier.isAbstract(m.getModifiers())
                        && (deep || !Modifier.isPrivate(m.getModifiers()))) {
                    accessor = m;
                    break;
                }
        if (accessor == null || !AuditTrail.untransformed(accessor.getDeclaringClass().getName(), true))
            return null;

        MethodNode node = ListenerTargets.methodNode(accessor);
        // The body must be exactly "aload 0, <read>, areturn" with no exception handlers.
        if (node == null || !node.tryCatchBlocks.isEmpty()) return null;
        var insns = real(node);
        // "return this.phase;" compiles to exactly aload 0, getfield, areturn; real() has already
        // dropped labels, line numbers and frames.
        if (insns.length != 3 || insns[0].getOpcode() != Opcodes.ALOAD || ((VarInsnNode) insns[0]).var != 0
                || insns[2].getOpcode() != Opcodes.ARETURN) return null;

        if (insns[1] instanceof FieldInsnNode read && read.getOpcode() == Opcodes.GETFIELD) {
            Class<?> fieldOwner;
            try {
                // The field owner is resolved through the accessor's loader, the one its bytecode
                // links against.
                fieldOwner = Class.forName(read.owner.replace('/', '.'), false, accessor.getDeclaringClass().getClassLoader());
            } catch (Throwable swallow) {
                return null;
            }
            // The field owner has to be the accessor's declaring class or one of its supertypes.
            if (!fieldOwner.isAssignableFrom(accessor.getDeclaringClass())) return null;
            // Resolve the actual field (it may be inherited) and require it final and non-static.
            Field finalField = field(fieldOwner, read.name, read.desc);
            return finalField != null && Modifier.isFinal(finalField.getModifiers())
                    && !Modifier.isStatic(finalField.getModifiers())
                        ? finalField : null;
        }
        if (insns[1] instanceof MethodInsnNode call
                && call.desc.startsWith("()L") && (call.getOpcode() == Opcodes.INVOKEVIRTUAL
                    || call.getOpcode() == Opcodes.INVOKESPECIAL)) {
            // A virtual call to another accessor is resolved at the original receiver again.
            if (call.getOpcode() == Opcodes.INVOKEVIRTUAL)
                return getterField(receiver, call.name, call.desc, false, depth + 1);
            // An invokespecial names the class declaring the target; it must be a supertype of the accessor's
            // declaring class. Private targets are allowed here.
            Class<?> helperOwner;
            try {
                helperOwner = Class.forName(call.owner.replace('/', '.'), false,
                        accessor.getDeclaringClass().getClassLoader());
            } catch (Throwable swallow) {
                return null;
            }
            if (!helperOwner.isAssignableFrom(accessor.getDeclaringClass())) return null;
            // deep=true: invokespecial reaches private helpers directly, so they are accepted
            // here.
            return getterField(helperOwner, call.name, call.desc, true, depth + 1);
        }
        return null;
    }

    // The real (non-pseudo) instructions of a method, in order.
    static AbstractInsnNode[] real(MethodNode node) {
        java.util.List<AbstractInsnNode> all = new java.util.ArrayList<>();
        // Labels, line numbers and frames report opcode -1.
        for (AbstractInsnNode i : node.instructions) if (i.getOpcode() >= 0) all.add(i);
        return all.toArray(new AbstractInsnNode[0]);
    }

    @Override
    public boolean levelClientField(String owner, String name, String descriptor) {
        // A boolean field read on Level itself.
        if (!descriptor.equals("Z") || !owner.replace('/', '.').equals(LEVEL)) return false;
        Class<?> classLevel = loaded(owner), level = loaded(LEVEL);
        if (classLevel == null || level == null || !level.isAssignableFrom(classLevel)) return false;
        Field f = field(classLevel, name, descriptor);
        // The field must be Level's own public final instance field f_46443_.
        return
                f != null &&
                        f.getDeclaringClass() == level &&
                        f.getName().equals("f_46443_") &&
                        Modifier.isFinal(f.getModifiers()) &&
                        Modifier.isPublic(f.getModifiers()) &&
                        !Modifier.isStatic(f.getModifiers());
    }

    @Override
    public String constant(String owner, String name, String descriptor) {
        // The descriptor must be the owner's own type, so only enum-typed constants pass. The
        // result keeps the internal owner, e.g. "net/minecraftforge/fml/LogicalSide.CLIENT";
        // internal names hold no dots, so the last '.' splits off the field name.
        if (!CONSTANT_CLASSES.contains(owner) || !descriptor.equals("L" + owner + ";")) return null;
        Class<?> cls = loaded(owner);
        if (cls == null) return null;
        try {
            Field f = cls.getDeclaredField(name);
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && Modifier.isFinal(m) && Modifier.isPublic(m)
                    && f.getType() == cls)
                return owner + "." + name;
            return null;
        } catch (Throwable swallow) {
            return null;
        }
    }

    @Override
    public int sideMethod(int opcode, String owner, String name, String descriptor) {
        // Returns +1 for isClient, -1 for isServer, 0 when nothing can be said.
        if (opcode != Opcodes.INVOKEVIRTUAL || !owner.equals("net/minecraftforge/fml/LogicalSide")
                || !descriptor.equals("()Z")) return 0;
        // Only trusted when the bus shape checks out and LogicalSide has not been transformed.
        if (BusShape.check() != null
                || !AuditTrail.untransformed("net.minecraftforge.fml.LogicalSide", false)) return 0;
        return name.equals("isClient") ? +1 : name.equals("isServer") ? -1 : 0;
    }

    // True when a value held by the event is an instance of the constant's owner class, so that class has
    // already been initialised.
    static boolean constantClassInitialised(String constant, Event event) {
        String jvm = constant.substring(0, constant.lastIndexOf('.')).replace('/', '.');
        Object[] held;
        // Only TickEvent and the exact RenderLevelStageEvent class are inspected; every other
        // event yields false.
        if (event instanceof TickEvent te)
            held = new Object[] { te.phase, te.side, te.type };
        else if (STAGE_EVENT.equals(event.getClass().getName()) && StageHolder.STAGE != null)
            held = new Object[] { StageHolder.STAGE.get(event) };
        else return false;
        for (Object o : held) {
            if (o == null) continue;
            // Walks superclasses so a constant with its own body, an anonymous subclass of the
            // enum, still matches.
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
                if (c.getName().equals(jvm)) return true;
        }
        return false;
    }

    @Override
    public Boolean eventInstanceOf(String type) {
        return Profiles.isSubtype(eventClass, type.replace('/', '.'));
    }

    // The live value of a resolved constant ("owner.FIELD").
    Object constantValue(String resolved) throws ReflectiveOperationException {
        int d = resolved.lastIndexOf('.');
        Class<?> c = Class.forName(resolved.substring(0, d).replace('/', '.'), false, loader);
        // Reading a static field initialises its class if it is not yet initialised.
        return c.getDeclaredField(resolved.substring(d + 1)).get(null);
    }

    // Lazily created VarHandles for the non-public event fields; null when unavailable.
    private static final class LivingHolder {
        /**
         * Holder class: the handle is created on first access to ENTITY; a failure leaves it null
         * for the rest of the run.
         */
        static final VarHandle ENTITY = handle(
            "net.minecraftforge.event.entity.living.LivingEvent", "livingEntity");
    }

    private static final class StageHolder {
        static final VarHandle STAGE = handle(
            "net.minecraftforge.client.event.RenderLevelStageEvent", "stage");
    }

    private static VarHandle handle(String className, String field) {
        try {
            Class<?> c = Class.forName(className, false, EventFacts.class.getClassLoader());
            java.lang.reflect.Field f = c.getDeclaredField(field);
            // A private lookup is needed because these fields are not public; module access rules
            // can make it throw, giving null.
            return MethodHandles.privateLookupIn(c, MethodHandles.lookup()).unreflectVarHandle(f);
        } catch (Throwable swallow) {
            return null;
        }
    }

    // The public constants of RenderLevelStageEvent$Stage, loaded through the given class's loader; empty on failure.
    static Object[] stageConstants(Class<?> event) {
        try {
            // initialize=false here, but f.get(null) below initialises Stage all the same.
            Class<?> stage = Class.forName(STAGE_EVENT + "$Stage", false, event.getClassLoader());
            java.util.List<Object> out = new java.util.ArrayList<>();
            for (java.lang.reflect.Field f : stage.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && Modifier.isFinal(m) && Modifier.isPublic(m)
                        && f.getType() == stage) {
                    out.add(f.get(null));
                }
            }
            return out.toArray();
        } catch (Throwable swallow) {
            return new Object[0];
        }
    }

    // Whether a fact's value can be read: the VarHandle-backed facts need their handle.
    static boolean readable(int fact) {
        // Callers must check this before read(), which dereferences the handle without a null
        // check.
        return switch (fact) {
            case STAGE -> StageHolder.STAGE != null;
            case LIVING_ENTITY -> LivingHolder.ENTITY != null;
            default -> true;
        };
    }

    // Reads the live value behind a condition fact.
    static Object read(int fact, Event event) {
        // The event must match the fact's type or the cast throws ClassCastException; NONE and
        // unknown ids throw IllegalStateException.
        return switch (fact) {
            case TICK_PHASE -> ((TickEvent) event).phase;
            case TICK_SIDE -> ((TickEvent) event).side;
            case TICK_TYPE -> ((TickEvent) event).type;
            case LEVEL_TICK_LEVEL -> ((TickEvent.LevelTickEvent) event).level;
            case LIVING_ENTITY -> LivingHolder.ENTITY.get(event);
            case STAGE -> StageHolder.STAGE.get(event);
            case PLAYER_TICK_PLAYER -> ((TickEvent.PlayerTickEvent) event).player;
            default -> throw new IllegalStateException("fact " + fact);
        };
    }
}
