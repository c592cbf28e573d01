package norterex;

/**
 * Calculates how a file was modified between two versions.
 */
public class ModificationCalculator {
}
