package norterex;

/**
 * TODO_DOC
 */
public class ProgressListener5 {
}
