/*
 * Checks ThrowableSuppressor through an anonymous instance: addSuppressed attaches to the cause,
 * createDelegate yields DefaultSuppressionStrategy, and failures come back wrapped.
 */
package suppression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import strategy.DefaultSuppressionStrategy;

import java.lang.reflect.InvocationTargetException;

public class ThrowableSuppressorTest {
    /**
     * Each test gets a new instance, since JUnit 4 creates the test class afresh for each method.
     */
    private final ThrowableSuppressor suppressor = new ThrowableSuppressor() { };

    @Test
    public void addSuppressedAddsTheExceptionToTheCause() {
        Exception cause = new Exception("cause");
        Exception suppressed = new IllegalStateException("suppressed");
        suppressor.addSuppressed(cause, suppressed);
        assertArrayEquals(new Throwable[] {suppressed}, cause.getSuppressed());
    }

    @Test
    public void createDelegateGivesTheDefaultStrategy() {
        assertEquals(DefaultSuppressionStrategy.class, suppressor.createDelegate().getClass());
    }

    @Test
    public void failingReflectiveCallIsRethrown() {
        Exception cause = new Exception("cause");
        InvocationTargetException thrown = assertThrows(
                InvocationTargetException.class, () -> suppressor.addSuppressed(cause, cause));
        assertTrue(thrown.getCause() instanceof IllegalArgumentException);
    }
}
