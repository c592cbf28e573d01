package norterex;

/**
 * TODO_DOC
 */
public class Paintable {
}
