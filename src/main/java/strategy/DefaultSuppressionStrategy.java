/*
 * Implements SuppressionStrategy with an empty body, so it adds no behavior of its own.
 */
package strategy;

public class DefaultSuppressionStrategy implements SuppressionStrategy {
}
