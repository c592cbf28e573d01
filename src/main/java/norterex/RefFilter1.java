package norterex;

/**
 * TODO_DOC
 */
public class RefFilter1 {
}
