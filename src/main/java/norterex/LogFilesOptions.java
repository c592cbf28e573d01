package norterex;

/**
 * GMDOC LogFilesOptions.
 */
public class LogFilesOptions {
}
