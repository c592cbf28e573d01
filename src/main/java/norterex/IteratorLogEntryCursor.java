package norterex;

/**
 * GMDOC IteratorLogEntryCursor.
 */
public class IteratorLogEntryCursor {
}
