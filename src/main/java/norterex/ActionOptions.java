package norterex;

/**
 * An action options, as used by Preferences.
 */
public class ActionOptions {
}
