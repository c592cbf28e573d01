package norterex;

/**
 * TODO_DOC
 */
public class Ref2 {
}
