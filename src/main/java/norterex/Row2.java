package norterex;

/**
 * TODO_DOC
 */
public interface Row2 {
}
