package norterex;

/**
 * Selection validator.
 */
public interface SelectionValidator {
}
