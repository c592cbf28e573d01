package norterex;

/**
 * The source of the history that a blame view shows.
 */
public class HistorySource {
}
