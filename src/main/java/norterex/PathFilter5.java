package norterex;

/**
 * TODO_DOC
 */
public class PathFilter5 {
}
