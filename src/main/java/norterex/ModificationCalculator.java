package norterex;

/**
 * GMDOC ModificationCalculator.
 */
public class ModificationCalculator {
}
