package norterex;

/**
 * The checkbox field.
 */
public class CheckboxField {
}
