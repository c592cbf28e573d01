/*
 * Removes one branch's section from the repository config. It reloads the stored config, unsets
 * the branch subsection named by the branch title, and saves it back.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

public class BranchConfigRemover extends WalkerBase {

    public BranchConfigRemover(@NotNull GitRepositoryHandle repo) {
        super(repo);
    }

    @SneakyThrows
    public void removeBranchConfig(BranchName branch) {
        StoredConfig config = this.getRepository().getConfig();

        try {
            // Loading first makes the removal act on the file's current contents, so save does not
            // write back an older in-memory copy.
            config.load();
            config.unsetSection("branch", branch.getTitle());
            config.save();
        } catch (IOException | ConfigInvalidException e) {
            throw new NorteRexException(e);
        }
    }

}
