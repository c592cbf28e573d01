package norterex;

/**
 * TODO_DOC
 */
public interface RepositoryOperation<T> {
}
