/*
 * Adds nothing to RepositoryPool.
 */
package norterex;

public interface RepositoryManager extends RepositoryPool {

}
