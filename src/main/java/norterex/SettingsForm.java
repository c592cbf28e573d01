package norterex;

/**
 * Settings form.
 */
public interface SettingsForm {
}
