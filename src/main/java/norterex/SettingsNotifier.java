package norterex;

/**
 * Settings notifier.
 */
public interface SettingsNotifier {
}
