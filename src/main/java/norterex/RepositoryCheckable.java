/*
 * Adds a visibility query to the combined Checkable and RepositoryFlags contracts.
 */
package norterex;

public interface RepositoryCheckable extends Checkable, RepositoryFlags {

    boolean isVisible();

}
