package bons.furious.patch.ryoamiclights;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Whether a class inherits {@code equals} and {@code hashCode} from {@link Object}
 * without overriding either.
 *
 * <p>The answer is cached per class and computed with {@code revealDirect} on
 * public lookups; any failure to resolve either method reads as {@code false}.
 */
public final class IdentityEquality
{
    private IdentityEquality()
    {
    }

    private static final MethodType EQUALS = MethodType.methodType(boolean.class, Object.class);
    private static final MethodType HASH_CODE = MethodType.methodType(int.class);

    /**
     * Cached once per class by ClassValue, so the lookups below run at most once for each class in
     * the usual case.
     */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<>()
    {
        @Override
        protected Boolean computeValue(Class<?> type)
        {
            try
            {
                MethodHandles.Lookup lookup = MethodHandles.publicLookup();
                // findVirtual resolves the method as seen from this type, and revealDirect reports
                // the class that declares it, so an override anywhere in the hierarchy shows up
                // here.
                Class<?> equals = lookup.revealDirect(lookup.findVirtual(type, "equals", EQUALS)).getDeclaringClass();
                Class<?> hashCode = lookup.revealDirect(lookup.findVirtual(type, "hashCode", HASH_CODE)).getDeclaringClass();
                return equals == Object.class && hashCode == Object.class;
            }
            catch (Throwable failure)
            {
                // Any failure counts as not plain, including a type the public lookup cannot
                // reach.
                return false;
            }
        }
    };

    /** {@code true} when the class uses {@link Object}'s own {@code equals} and {@code hashCode}. */
    public static boolean holdsFor(Class<?> owner)
    {
        return PLAIN.get(owner);
    }
}
