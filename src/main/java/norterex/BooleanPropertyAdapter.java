package norterex;

/**
 * A boolean property adapter, as used by BooleanPropertyEditor.
 */
public class BooleanPropertyAdapter {
}
