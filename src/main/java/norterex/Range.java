package norterex;

/**
 * TODO_DOC
 */
public class Range<T> {
}
