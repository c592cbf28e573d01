package norterex;

/**
 * The options of the file list of the log, such as which kinds of files it shows, and the
 * listeners of their changes.
 */
public class LogFilesOptions {
}
