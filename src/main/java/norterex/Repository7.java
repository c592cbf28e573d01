package norterex;

/**
 * TODO_DOC
 */
public class Repository7 {
}
