package norterex;

/**
 * GMDOC HiddenFilesListener.
 */
public class HiddenFilesListener {
}
