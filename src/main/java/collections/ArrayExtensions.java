/*
 * A static, uninstantiable array helper; a null array throws NullPointerException, and a lone null
 * element also yields null.
 */
package collections;

public final class ArrayExtensions {

    private ArrayExtensions() {
    }

    /**
     * Returns the array's only element, or null when it holds none or more than one.
     */
    public static <T> T singleOrNull(T[] array) {
        return array.length == 1 ? array[0] : null;
    }
}
