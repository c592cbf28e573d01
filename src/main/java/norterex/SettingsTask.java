package norterex;

/**
 * Settings task.
 */
public class SettingsTask {
}
