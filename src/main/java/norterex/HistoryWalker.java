package norterex;

/**
 * GMDOC HistoryWalker.
 */
public class HistoryWalker {
}
