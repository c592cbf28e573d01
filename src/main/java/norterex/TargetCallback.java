/*
 * Receives the chosen target repository identity and the runner that CreateOperation uses.
 */
package norterex;

public interface TargetCallback {

    void apply(RepositoryIdentity targetRepositoryIdentity, MergeRunner2 environment);

}
