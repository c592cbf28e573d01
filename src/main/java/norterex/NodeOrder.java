package norterex;

/**
 * TODO_DOC
 */
public enum NodeOrder {
    BY_DATE, BY_NAME, BY_NAME_NUMBERS_REVERSED
}
