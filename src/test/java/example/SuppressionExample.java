/*
 * Calls addSuppressed twice on one cause through an anonymous ThrowableSuppressor, then prints the
 * cause's suppressed exceptions and the class name of whatever createDelegate returns.
 */
package example;

import suppression.ThrowableSuppressor;

import java.util.Arrays;

/**
 * Run: mvn -q test-compile
 *      java -cp target/classes:target/test-classes example.SuppressionExample
 */
public class SuppressionExample {

    public static void main(String[] args) {
        // The empty braces declare an anonymous subclass, the same way the tests get an instance.
        ThrowableSuppressor suppressor = new ThrowableSuppressor() { };
        Exception cause = new Exception("cause");
        suppressor.addSuppressed(cause, new IllegalStateException("first"));
        suppressor.addSuppressed(cause, new IllegalArgumentException("second"));
        System.out.println("suppressed: " + Arrays.toString(cause.getSuppressed()));
        System.out.println("delegate: " + suppressor.createDelegate().getClass().getName());
    }
}
