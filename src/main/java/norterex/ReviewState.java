package norterex;

/**
 * TODO_DOC
 */
public enum ReviewState {
    APPROVED, NO_SCORE, REJECTED
}
