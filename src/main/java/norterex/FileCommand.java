/*
 * Extends GitCommand with a repository root so Git commands can take file arguments relative to
 * it. Files become repository-relative strings by stripping the root's absolute path. runInBatches
 * splits a file list into batches whose summed path lengths stay under 32000 characters and runs
 * the same command once per batch, with params, then --, then the batch's paths. takeBatch
 * consumes the list it is given, which is why runInBatches hands it a copy.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileCommand extends GitCommand {

    private final RepositoryRoot repository;

    public FileCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner context) {
        super(repository.getDirectory(), context);
        this.repository = repository;
    }

    protected final RepositoryRoot getRepository() {
        return this.repository;
    }

    protected final List toRelativePaths(List<File> files) {
        List paths = new ArrayList<>();
        Iterator iterator = files.iterator();

        while (iterator.hasNext()) {
            File file = (File) iterator.next();
            paths.add(this.toRelativePath(file));
        }

        return paths;
    }

    /**
     * Works on string prefixes of absolute paths: with root /repo, /repo/src/A.java gives
     * src/A.java, while a path outside the root is logged and returned absolute.
     */
    protected final String toRelativePath(File file) {
        String dirPath = this.repository.getDirectory().getAbsolutePath();
        String filePath = file.getAbsolutePath();
        if (!filePath.startsWith(dirPath)) {
            LOG.warn("Path \'" + filePath + "\' is not contained in repository.");
            return filePath;
        } else {
            String relPath = filePath.substring(dirPath.length());
            // Drops the separator left after the root prefix, so the result has no leading slash.
            if (relPath.startsWith(File.separator)) {
                relPath = relPath.substring(1);
            }

            return relPath;
        }
    }

    protected final File resolveFile(UnixPath path) {
        return this.repository.resolve(path);
    }

    protected final List toRepoFiles(List<UnixPath> paths) {
        return CopyUtil.copyAll(paths, this.repository);
    }

    protected final void runInBatches(String cmd, List files, @Nullable List params, @NotNull CommandListener listener, ProgressMonitor progress, int... expectedExitCodes) {
        // Copies the list because takeBatch removes entries from it; empty input gives no batches,
        // so no command runs.
        List batches = this.splitIntoBatches(new ArrayList<>(files));
        Iterator iter = new ProgressIterator(batches, progress);

        while (iter.hasNext()) {
            List batch = (List) iter.next();
            this.runWithPaths(cmd, batch, params, listener, expectedExitCodes);
        }

    }

    // Takes files off the front of the list until their total path length would exceed the limit
    protected final List takeBatch(List files) {
        List batch = new ArrayList<>();

        int size;
        for (size = 0; files.size() > 0; files.remove(0)) {
            File file = (File) files.get(0);
            // Each file costs its absolute path length plus one.
            size += file.getAbsolutePath().length() + 1;
            // The file that crosses the limit stays at the head of the list because break skips
            // the remove, so it opens the next batch.
            if (size > 32000) {
                break;
            }

            batch.add(file);
        }

        return batch;
    }

    protected final List splitIntoBatches(List files) {
        List batches = new ArrayList<>();
        List current = this.takeBatch(files);

        // Stops at the first empty batch, which occurs once the list is used up.
        while (current.size() > 0) {
            batches.add(new ArrayList(current));
            current = this.takeBatch(files);
        }

        if (batches.isEmpty()) {
            return batches;
        } else {
            if (((List) batches.get(batches.size() - 1)).isEmpty()) {
                batches.remove(batches.size() - 1);
            }

            Assertions.check(((List) batches.get(batches.size() - 1)).size() > 0);
            return batches;
        }
    }

    private void runWithPaths(String cmd, List<File> files, @Nullable List params, @NotNull CommandListener listener, int... expectedExitCodes) {
        List args = new ArrayList<>();
        if (params != null) {
            args.addAll(params);
        }

        if (files != null) {
            // -- ends options and revisions, so Git reads each following argument as a path even
            // if it looks like a branch name or a flag.
            args.add("--");
            args.addAll(this.toRelativePaths(files));
        }

        CallbackAdapter callback = new CallbackAdapter(listener, (ProgressTracker) null);
        // Exit codes in expectedExitCodes are returned; any other non-zero exit throws, which also
        // stops the remaining batches.
        this.runCode(cmd, args, callback, true, (String) null, expectedExitCodes, (CancelToken) null);
    }
}
