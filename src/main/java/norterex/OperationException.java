package norterex;

/**
 * TODO_DOC
 */
public class OperationException extends Exception {
}
