package norterex;

/**
 * Radio field.
 */
public class RadioField {
}
