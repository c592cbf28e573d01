/*
 * Creates the commit object CachingRevWalk uses for a given id.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;

public interface LogWalkCommitFactory {
    Object createCommit(AnyObjectId id);
}
