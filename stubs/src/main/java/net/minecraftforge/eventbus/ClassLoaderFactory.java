// Stand-in for Forge's net.minecraftforge.eventbus.ClassLoaderFactory, written from this mod's calls.
package net.minecraftforge.eventbus;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventListener;
import net.minecraftforge.eventbus.internal.Cache;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Makes one class per listener method that calls it: a final {@code handle} and, for an instance method, a public
 * {@code instance} field.
 */
public class ClassLoaderFactory implements IEventListenerFactory {
    private static final Cache<Method, Class<?>> cache = new Cache<>();

    private static final String HANDLE = "Ljava/lang/invoke/MethodHandle;";

    @Override
    public IEventListener create(Method method, Object target) throws ReflectiveOperationException {
        boolean isStatic = Modifier.isStatic(method.getModifiers());
        Class<?> made = cache.computeIfAbsent(method, m -> make(getUniqueName(m), isStatic));
        method.setAccessible(true);
        // Calls go through this MethodHandle, stored in the made class's handle field, whereas
        // Forge's made class calls the listener method directly in its bytecode.
        MethodHandle handle = MethodHandles.lookup().unreflect(method);
        if (!isStatic) handle = handle.bindTo(target);
        handle = handle.asType(MethodType.methodType(void.class, Event.class));
        return (IEventListener) (isStatic
                ? made.getConstructor(MethodHandle.class).newInstance(handle)
                : made.getConstructor(MethodHandle.class, Object.class).newInstance(handle, target));
    }

    private static Class<?> make(String name, boolean isStatic) {
        String internal = name.replace('.', '/');
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, internal, null, "java/lang/Object",
                new String[] {"net/minecraftforge/eventbus/api/IEventListener"});
        writer.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL, "handle", HANDLE, null, null).visitEnd();
        if (!isStatic) writer.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, "instance", "Ljava/lang/Object;", null, null).visitEnd();
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>",
                "(" + HANDLE + (isStatic ? "" : "Ljava/lang/Object;") + ")V", null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitVarInsn(Opcodes.ALOAD, 1);
        init.visitFieldInsn(Opcodes.PUTFIELD, internal, "handle", HANDLE);
        if (!isStatic) {
            init.visitVarInsn(Opcodes.ALOAD, 0);
            init.visitVarInsn(Opcodes.ALOAD, 2);
            init.visitFieldInsn(Opcodes.PUTFIELD, internal, "instance", "Ljava/lang/Object;");
        }
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        init.visitEnd();
        MethodVisitor invoke = writer.visitMethod(Opcodes.ACC_PUBLIC, "invoke", "(Lnet/minecraftforge/eventbus/api/Event;)V", null, null);
        invoke.visitCode();
        invoke.visitVarInsn(Opcodes.ALOAD, 0);
        invoke.visitFieldInsn(Opcodes.GETFIELD, internal, "handle", HANDLE);
        invoke.visitVarInsn(Opcodes.ALOAD, 1);
        invoke.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/invoke/MethodHandle", "invokeExact",
                "(Lnet/minecraftforge/eventbus/api/Event;)V", false);
        invoke.visitInsn(Opcodes.RETURN);
        invoke.visitMaxs(0, 0);
        invoke.visitEnd();
        byte[] bytes = writer.toByteArray();
        return new ClassLoader(ClassLoaderFactory.class.getClassLoader()) {
            Class<?> define() {
                return defineClass(name, bytes, 0, bytes.length);
            }
        }.define();
    }
}
