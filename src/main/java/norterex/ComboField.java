package norterex;

/**
 * The combo field.
 */
public class ComboField {
}
