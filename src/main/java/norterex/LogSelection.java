package norterex;

/**
 * The selection of commits in the log.
 */
public class LogSelection {
}
