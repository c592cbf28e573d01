/*
 * Defines three named comparison modes as enum constants, with no attached behavior.
 */
package norterex;

public enum ComparisonMode {
    similarity,
    inPlace,
    creation
}
