/*
 * Walks the working tree with the NIO file visitor. Each disk path is mapped to a slash-separated
 * repository path and paired with the expected entries held in the current directory's collector,
 * and results are reported through the owning scanner. Entering a directory pushes a ScanFrame and
 * leaving it pops one, so the ScanStack tracks the visitor's position. Leaving also passes each
 * collector entry whose isModified is false to visitPath. Cancellation sets the shared aborted
 * flag and ends the walk, while scanner exceptions are rethrown as IOException.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Set;

class TreeWalker implements FileVisitor {
    final StatusListener cancel;
    /**
     * One-element array shared with the caller, so after the walk the caller can see that
     * cancellation stopped it.
     */
    final boolean[] aborted;
    final Path rootDir;
    final ScanPathFilter filter;
    final ScanStack stack;
    final IgnoreFilter ignoreFilter;
    final ScanState listener;
    /**
     * When set, file info is built from a path relocated from rootDir to targetDir.
     */
    final boolean useBaseDir;
    final Path targetDir;
    final Set seenPaths;
    final WorkingTreeScanner owner;

    TreeWalker(WorkingTreeScanner workingTreeScanner, StatusListener statusListener, boolean[] abortedFlag, Path rootPath, ScanPathFilter pathFilter, ScanStack scanStack, IgnoreFilter ignoreFilter, ScanState scanState, boolean relocate, Path targetPath, Set paths) {
        this.owner = workingTreeScanner;
        this.cancel = statusListener;
        this.aborted = abortedFlag;
        this.rootDir = rootPath;
        this.filter = pathFilter;
        this.stack = scanStack;
        this.ignoreFilter = ignoreFilter;
        this.listener = scanState;
        this.useBaseDir = relocate;
        this.targetDir = targetPath;
        this.seenPaths = paths;
    }

    public FileVisitResult enterDirectory(Path path, BasicFileAttributes basicFileAttributes) throws IOException {
        List candidates;
        // Cancellation is polled here only when a directory is entered; report calls can also end
        // the walk by throwing OperationCancelledException.
        if (this.cancel.isCancelled()) {
            this.aborted[0] = true;
            return FileVisitResult.TERMINATE;
        }
        // OS separators become '/', e.g. src\main on Windows becomes src/main.
        String relPath = WorkingTreeScanner.toPathString(this.rootDir.relativize(path), this.owner.precomposeUnicode).replace(File.separatorChar, '/');
        UnixPath dirPath = UnixPath.fromString(relPath);
        if (dirPath.equals(GitRepositoryHandle.GIT_DIR_NAME)) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        boolean tracked = this.owner.statusSnapshot.contains(dirPath);
        DepthLevel level = this.filter.depthFor(dirPath, tracked);
        boolean accepted = this.filter.accepts(dirPath);
        // A directory is skipped only when the filter neither accepts it nor gives it a depth
        // level.
        if (!accepted && level == null) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        ScanFrame parentFrame = !this.stack.isEmpty() ? this.stack.peek() : null;
        // The parent's name set catches two directory names that convert to the same string in one
        // parent; the first one wins.
        if (parentFrame != null && !parentFrame.seenNames.add(dirPath.getName())) {
            WorkingTreeScanner.logger.warn("Ignoring duplicate directory '" + dirPath + "'");
            return FileVisitResult.SKIP_SUBTREE;
        }
        // All early returns above happen before this push, so each pushed frame is later popped by
        // leaveDirectory.
        MatchCollector directoryNode = this.stack.push(dirPath, level).node;
        TreeEntry3 primary = directoryNode.getPrimary(true);
        if (tracked) {
            this.owner.reportSubmodule(dirPath, this.ignoreFilter, this.listener, this.cancel);
        }
        // Marks the primary entry and clears the mark on its children; entries matched during the
        // walk get marked again in visitFileEntry.
        if (primary != null) {
            primary.setIgnored(true);
            TreeEntry3[] children = primary.getChildren();
            for (TreeEntry3 child : children) {
                child.setIgnored(false);
            }
        }
        if ((candidates = directoryNode.getCandidates()) != null) {
            for (TreeEntry3 candidate : (List<TreeEntry3>) candidates) {
                candidate.setIgnored(true);
            }
        }
        // An untracked directory whose primary entry has an index or HEAD id is reported through a
        // MissingEntry of file type at this path.
        if (primary != null && (primary.getIndexId() != null || primary.getHeadId() != null) && !tracked) {
            DepthLevel parentLevel = parentFrame != null ? parentFrame.status : null;
            boolean parentLevelEmpty = parentLevel == null || parentLevel == DepthLevel.EMPTY;
            try {
                MissingEntry event = new MissingEntry(dirPath, FileSystemEntryType.FILE);
                // The listener is passed only when the parent frame's level is absent or EMPTY;
                // otherwise null goes in its place.
                this.owner.reportEntries(dirPath, event, primary, null, this.owner.excludeRules, this.ignoreFilter, this.owner.pathContext, parentLevelEmpty ? this.listener : null, this.cancel);
            }
            catch (OperationCancelledException cancelledException) {
                this.aborted[0] = true;
                return FileVisitResult.TERMINATE;
            }
            catch (NorteRexException norteRexException) {
                throw new IOException(norteRexException);
            }
        }
        // Tracked directories are never descended into, and the steps below can only narrow this
        // value.
        boolean descend = true & !tracked;
        if (level != null) {
            // The & operator always evaluates processEntry when this branch runs, but its result
            // cannot switch descend back on.
            if (!tracked || primary != null && primary.getDepth() > 0) {
                descend = this.owner.processEntry(dirPath, level, this.owner.excludeRules, this.ignoreFilter, this.owner.statusSnapshot, !tracked, this.owner.workTree, this.owner.fileSystem, this.listener, this.cancel) & descend;
            }
            // At EMPTY depth the walk descends only if the filter accepts the directory itself.
            if (level == DepthLevel.EMPTY) {
                descend &= accepted;
            }
        } else if (descend && !this.owner.isReportable(dirPath)) {
            descend = false;
        }
        // leaveDirectory is called by hand because the visitor skips postVisitDirectory after
        // SKIP_SUBTREE. Without this call, the frame pushed above would stay on the stack.
        if (!descend) {
            this.leaveDirectory(path, null);
            return FileVisitResult.SKIP_SUBTREE;
        }
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult visitFileEntry(Path path, BasicFileAttributes basicFileAttributes) throws IOException {
        List matches;
        TreeEntry3 unique;
        // Files are visited only inside a directory that was already entered, so the stack has a
        // top frame here.
        ScanFrame frame = this.stack.peek();
        MatchCollector directoryNode = frame.node;
        UnixPath parentPath = frame.path;
        String name = WorkingTreeScanner.toPathString(path.getFileName(), this.owner.precomposeUnicode);
        UnixPath filePath = UnixPath.child(parentPath, name);
        // A repeated name in the same directory is logged and skipped; the first occurrence wins.
        if (!frame.seenNames.add(name)) {
            WorkingTreeScanner.logger.warn("Ignoring duplicate file '" + filePath + "'");
            return FileVisitResult.CONTINUE;
        }
        // A top-level file with the git directory's name is passed over. For a file, SKIP_SUBTREE
        // acts like CONTINUE.
        if (this.stack.size() == 1 && filePath.equals(GitRepositoryHandle.GIT_DIR_NAME)) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        // Under an absent or EMPTY level, each file must pass the filter and reports go to the
        // listener; at deeper levels every file is reported without it.
        boolean parentLevelEmpty = frame.status == null || frame.status == DepthLevel.EMPTY;
        if (parentLevelEmpty && !this.filter.accepts(filePath, true)) {
            return FileVisitResult.CONTINUE;
        }
        // With ignoreCase set, collector lookups use lowercase names, e.g. README.md is looked up
        // as readme.md.
        String lookupName = this.owner.ignoreCase ? LowerCaseCache.toLower(name) : name;
        if ((unique = directoryNode.findUnique(lookupName)) != null) {
            unique.setIgnored(true);
            matches = null;
        } else {
            matches = directoryNode.findAll(lookupName);
            for (TreeEntry3 match : (List<TreeEntry3>) matches) {
                match.setIgnored(true);
            }
        }
        // The unique match is used if there is one. Otherwise the first of all marked matches is
        // used, or null when none exist.
        TreeEntry3 entry = unique != null ? unique : matches.size() >= 1 ? (TreeEntry3) matches.get(0) : null;
        try {
            Path diskPath = this.useBaseDir ? WorkingTreeScanner.relocatePath(path, this.rootDir, this.targetDir) : path;
            this.owner.reportEntries(filePath, WorkingTreeScanner.createFileInfo(diskPath, basicFileAttributes, filePath, this.owner.precomposeUnicode), entry, matches, this.owner.excludeRules, this.ignoreFilter, this.owner.pathContext, parentLevelEmpty ? this.listener : null, this.cancel);
        }
        catch (OperationCancelledException cancelledException) {
            this.aborted[0] = true;
            return FileVisitResult.TERMINATE;
        }
        catch (NorteRexException norteRexException) {
            throw new IOException(norteRexException.getMessage(), norteRexException);
        }
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult onVisitFailed(Path path, IOException iOException) {
        // Unreadable entries are skipped and the walk goes on.
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult leaveDirectory(Path path, IOException iOException) throws IOException {
        // Under assertions, pop also checks that this path matches the frame being removed.
        ScanFrame frame = this.stack.pop(path);
        MatchCollector directoryNode = frame.node;
        // A cancellation inside this loop ends the walk even if entries remain.
        for (TreeEntry3 entry : directoryNode.getEntries()) {
            if (entry.isModified()) continue;
            try {
                this.owner.visitPath(directoryNode.getPath(), frame.status, entry, this.cancel, this.owner.excludeRules, this.ignoreFilter, this.owner.pathContext, this.filter, this.listener, this.seenPaths);
            }
            catch (OperationCancelledException cancelledException) {
                this.aborted[0] = true;
                return FileVisitResult.TERMINATE;
            }
            catch (NorteRexException norteRexException) {
                throw new IOException(norteRexException);
            }
        }
        return FileVisitResult.CONTINUE;
    }

    /**
     * These raw FileVisitor callbacks only cast to Path and forward to the named methods above.
     */
    @Override
    public FileVisitResult postVisitDirectory(Object object, IOException iOException) throws IOException {
        return this.leaveDirectory((Path)object, iOException);
    }

    @Override
    public FileVisitResult visitFileFailed(Object object, IOException iOException) {
        return this.onVisitFailed((Path)object, iOException);
    }

    @Override
    public FileVisitResult visitFile(Object object, BasicFileAttributes basicFileAttributes) throws IOException {
        return this.visitFileEntry((Path)object, basicFileAttributes);
    }

    @Override
    public FileVisitResult preVisitDirectory(Object object, BasicFileAttributes basicFileAttributes) throws IOException {
        return this.enterDirectory((Path)object, basicFileAttributes);
    }
}
