package norterex;

/**
 * Setting field.
 */
public class SettingField extends FormField {
}
