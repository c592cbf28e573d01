package norterex;

/**
 * Settings layout holder.
 */
public interface SettingsLayoutHolder {
}
