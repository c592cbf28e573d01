/*
 * Reads a repository's git config and turns each branch subsection that names a merge ref into an
 * upstream link on a new BranchTracking. The current branch of that BranchTracking comes from the
 * repository's branch name.
 */
package norterex;

import java.io.IOException;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.StoredConfig;

public class BranchTrackingLoader
{
    /**
     * Builds tracking info from the repository's branch.<name>.remote and merge config entries.
     * IOException is rethrown unchecked as NorteRexException.
     */
    @SneakyThrows
    public static BranchTracking loadTracking(GitRepository2 repo)
    {
        try
        {
            StoredConfig config = repo.getConfig();
            Set sections = config.getSubsections("branch");

            // An invalid current branch name falls back to BranchName.master, so the result always
            // has a current branch.
            BranchName branch = BranchName.branch(repo.getBranchName());
            if (!BranchName.isValidName(branch.refName()))
            {
                branch = BranchName.master;
            }
            BranchTracking result = new BranchTracking(branch);

            for (Object sectionObject : sections)
            {
                String section = (String) sectionObject;
                BranchName local = BranchName.branch(section);
                // A section without a remote key is assumed to track origin.
                String upstreamRemote = config.getString("branch", section, "remote");
                if (upstreamRemote == null)
                {
                    upstreamRemote = "origin";
                }

                // Without a merge key the branch has no upstream, so the whole section is skipped.
                String upstreamBranchName = config.getString("branch", section, "merge");
                if (upstreamBranchName == null)
                {
                    continue;
                }

                // Only the title of the merge ref is kept and then rebuilt under the chosen
                // remote; for example, remote "upstream" gives remoteBranch("upstream", title of
                // that ref).
                BranchName upstreamBranch = BranchName.of(upstreamBranchName);
                BranchName upstream;
                // "." as remote means the upstream is a local branch
                if (upstreamRemote.equals("."))
                {
                    upstream = BranchName.branch(upstreamBranch.getTitle());
                }
                else
                {
                    upstream = BranchName.remoteBranch(upstreamRemote, upstreamBranch.getTitle());
                }

                result.addUpstream(local, upstream);
            }

            return result;
        }
        catch (IOException ex)
        {
            throw new NorteRexException(ex);
        }
    }
}
