package norterex;

/**
 * TODO_DOC
 */
public class RepoException extends Exception {
}
