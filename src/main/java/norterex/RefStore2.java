package norterex;

/**
 * TODO_DOC
 */
public class RefStore2 {
}
