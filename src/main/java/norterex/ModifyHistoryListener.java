package norterex;

/**
 * Updates the commands that modify history when the setting that allows it changes.
 */
public class ModifyHistoryListener {
}
