/*
 * Appends an ignore pattern to an ignore file for each path in a repository group, then notifies
 * listeners of the change. patterns maps each repository to a map from path to IgnorePattern.
 * scope picks the file: info/exclude in the common Git directory, the work tree's top .gitignore,
 * or a .gitignore in the path's parent directory. Each path loads, extends, deduplicates and saves
 * its file in turn, so several paths aimed at one file reread it each time.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class IgnorePatternTask extends RepositoryGroupedTask {
    private final Map patterns;
    private final IgnoreScope scope;

    public IgnorePatternTask(Collection repositories, Map pattern, IgnoreScope scope) {
        super(repositories);
        this.patterns = pattern;
        this.scope = scope;
    }

    @Override
    protected void executeGroup(List paths, ClientEnvironment env, OutputLineSink output, CollectionChangeListener changeListener,
                                 ProgressMonitor progress, CancelToken cancelToken) throws NorteRexException {
        // Looked up by the environment's repository; checkNotNull guards the case where the map
        // has no entry for it.
        Map groupedChanges = (Map)patterns.get(env.getRepository());
        Assertions.checkNotNull(groupedChanges);

        Log.info("Ignore " + paths + " (pattern=" + groupedChanges + ")");

        for(Object path1 : paths) {
            UnixPath changed = (UnixPath) path1;
            UnixPath parent = changed.requireParent();
            // Each path must have its own pattern in the group's map; checkNotNull guards a
            // missing one.
            IgnorePattern patternString = (IgnorePattern)Assertions.checkNotNull(groupedChanges.get(changed));
            boolean toplevel;
            File file;
            if(scope == IgnoreScope.excludesFile) {
                toplevel = true;
                File repo = GitRepositoryHandle.getCommonDir(env.getGitRepo().getGitDir());
                file = new File(repo, "info/exclude");
            } else if(scope == IgnoreScope.rootDir) {
                toplevel = true;
                GitRepositoryHandle repo = env.getGitRepo();
                file = new File(repo.getWorkTree(), ".gitignore");
            } else {
                // toplevel false limits the change notification to the parent directory; the two
                // other scopes notify from the root.
                toplevel = false;
                // Example: for path src/gen/a.obj the parent is src/gen, and the pattern goes into
                // src/gen/.gitignore inside the repository.
                File repo = env.getRepository().resolve(parent);
                file = new File(repo, ".gitignore");
            }

            IgnoreFile ignoreFile;
            try {
                // A read failure is wrapped in NorteRexException with the absolute path, and the
                // remaining paths are not processed.
                ignoreFile = IgnoreFile.load(file);
            } catch (IOException e) {
                throw new NorteRexException("Could not read file '" + file.getAbsolutePath() + "'.", e);
            }

            ignoreFile.add(patternString);
            // Deduplicating after the add keeps a pattern that is already present from appearing
            // twice.
            ignoreFile.removeDuplicates();
            try {
                ignoreFile.save();
                // Listeners are notified only after save succeeds, at infinite depth so the change
                // covers everything below that path.
                if(toplevel) {
                    changeListener.notifyItemChanged(UnixPath.ROOT, DepthLevel.INFINITY, true);
                } else {
                    changeListener.notifyItemChanged(parent, DepthLevel.INFINITY, true);
                }
            } catch (IOException e) {
                throw new NorteRexException("Could not write file '" + file.getAbsolutePath() + "'.", e);
            }
        }

    }
}
