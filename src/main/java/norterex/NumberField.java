package norterex;

/**
 * Number field.
 */
public class NumberField {
}
