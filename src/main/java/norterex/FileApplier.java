/*
 * Contract for acting on one working tree file, given the repository, line-ending settings,
 * attributes and blob id.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.WorkingTreeOptions2;

interface FileApplier {
    void applyTo(Repository repo, WorkingTreeOptions2 options, RepoPolicy policy,
                 File file, EolAttributeReader eolAttrs, CommitHash id);
}
