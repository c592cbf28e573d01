/*
 * Supplies a GitRepository2 through its single getRepository method.
 */
package norterex;

public interface RepositoryProvider {
    GitRepository2 getRepository();
}
