package strategy;

/**
 * What ThrowableSuppressor.createDelegate hands out.
 */
public interface SuppressionStrategy {
}
