/*
 * Attaches one throwable to another as suppressed through a reflectively found
 * Throwable.addSuppressed, and supplies a default suppression strategy. The method lookup lives in
 * a nested holder whose static block runs once, the first time the holder is used. Where no
 * matching method is found, adding a suppressed throwable quietly does nothing.
 */
package suppression;

import collections.ArrayExtensions;
import strategy.DefaultSuppressionStrategy;
import strategy.SuppressionStrategy;

import java.lang.reflect.Method;

public abstract class ThrowableSuppressor {

    /**
     * Reading addSuppressedMethod first triggers the holder's one-time lookup. A null method means
     * the platform lacks it, so the call is a no-op. Any failure from invoke, which wraps errors
     * from addSuppressed itself in InvocationTargetException, is rethrown unwrapped and unchecked.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method method = SuppressedMethodCache.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword only tells the compiler this
            // path ends here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a new strategy instance on every call.
     */
    public SuppressionStrategy createDelegate() {
        return new DefaultSuppressionStrategy();
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Looks up Throwable's suppression methods reflectively, if the platform has them.
    private static final class SuppressedMethodCache {
        public static final SuppressedMethodCache INSTANCE = new SuppressedMethodCache();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            // getMethods lists only public methods, including inherited ones, so both searches
            // look at Throwable's public API only.
            Method[] methods = Throwable.class.getMethods();

            Method addSuppressed = null;
            for (Method method : methods) {
                // The name alone is not enough here; the parameter types must also reduce, through
                // singleOrNull, to exactly Throwable.
                if ("addSuppressed".equals(method.getName())
                        && Throwable.class.equals(ArrayExtensions.singleOrNull(method.getParameterTypes()))) {
                    addSuppressed = method;
                    break;
                }
            }
            addSuppressedMethod = addSuppressed;

            Method getSuppressed = null;
            for (Method method : methods) {
                // Takes the first method with this name, without checking its parameters.
                if ("getSuppressed".equals(method.getName())) {
                    getSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }

        private SuppressedMethodCache() {
        }
    }
}
