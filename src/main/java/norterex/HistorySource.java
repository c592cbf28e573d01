package norterex;

/**
 * GMDOC HistorySource.
 */
public class HistorySource {
}
