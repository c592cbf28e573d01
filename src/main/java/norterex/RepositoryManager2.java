package norterex;

/**
 * TODO_DOC
 */
public class RepositoryManager2 {
}
