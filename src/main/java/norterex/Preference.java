package norterex;

/**
 * Preference.
 */
public class Preference {
}
