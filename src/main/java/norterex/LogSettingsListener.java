package norterex;

/**
 * GMDOC LogSettingsListener.
 */
public class LogSettingsListener {
}
