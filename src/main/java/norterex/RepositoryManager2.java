package norterex;

/**
 * Manages repositorys.
 */
public class RepositoryManager2 implements TreeProcessor {
}
