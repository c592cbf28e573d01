package norterex;

/**
 * Updates a log window when settings it depends on change.
 */
public class LogSettingsListener {
}
