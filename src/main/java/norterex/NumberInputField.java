package norterex;

/**
 * Number input field.
 */
public class NumberInputField {
}
