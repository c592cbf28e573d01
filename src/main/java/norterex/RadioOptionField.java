package norterex;

/**
 * Radio option field.
 */
public class RadioOptionField {
}
