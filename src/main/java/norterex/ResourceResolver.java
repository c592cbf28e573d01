/*
 * Resolves the objects a session task works on: a ChangeEntry3 through its commit and owner, and a
 * RepoProvider through its repository directory and context. Each method tests the same two types
 * in the same order and throws RegistrationException for anything else, so callers may pass only
 * these kinds. The display name is the commit or directory name, the changeset is a RepoPath, and
 * the file is the owner's or context's directory.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class ResourceResolver implements FileResolver {
    final SessionTask task;
    ResourceResolver(SessionTask task) {
        this.task = task;
    }

    @Override
    @NotNull
    public String getDisplayName(@NotNull Object object) {
        if (object instanceof ChangeEntry3) {
            return ((ChangeEntry3) object).getCommit().getName();
        } else if (object instanceof RepoProvider) {
            return ((RepoProvider) object).getRepoDirectory().getName();
        } else {
            throw new RegistrationException();
        }
    }

    @Override
    @NotNull
    public Changeset resolveItem(@NotNull Object object) {
        if (object instanceof ChangeEntry3) {
            ChangeEntry3 leaf = (ChangeEntry3) object;
            return new RepoPath(leaf.getOwner(), leaf.getCommit());
        } else if (object instanceof RepoProvider) {
            RepoProvider key = (RepoProvider) object;
            return new RepoPath(key.getContext(), key.getRepoDirectory());
        } else {
            throw new RegistrationException();
        }
    }

    @Override
    public File getFile(@NotNull Object object) {
        if (object instanceof ChangeEntry3) {
            return ((ChangeEntry3) object).getOwner().getDirectory();
        } else if (object instanceof RepoProvider) {
            return ((RepoProvider) object).getContext().getDirectory();
        } else {
            throw new RegistrationException();
        }
    }
}
