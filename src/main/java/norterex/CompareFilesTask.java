/*
 * Turns a list of side pairs into compare views. For each pair it labels both sides, builds a diff
 * source for each, asks the launcher to open the compare and keeps any result to run afterward.
 * Sides other than the working tree are written to read-only temporary files named after the file
 * and ref. The copy detects binary content, converts line endings found from attributes and
 * config, and renders submodule entries as text. Working tree sides are read in place. One client
 * environment is opened per run and closed once every pair is processed, before the collected
 * results are returned.
 */
package norterex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompareFilesTask extends ContextCommand {
    /**
     * Each element is a BlockSplit whose first and second are a CompareSide or null; at least one
     * of the two must be non-null.
     */
    private final List pairs;
    private final CompareLauncher2 repository;
    private final RepositoryRoot repositoryDir;
    private final boolean ignoreWhitespace;
    private final EnvironmentFactory environmentFactory;
    private final DateFormats2 dateFormats;

    /**
     * Writes the content of the file in the given tree into a new temporary file
     * for a compare and returns that file.
     */
    public static File createCompareFile(UnixPath path, TreeRef tree, boolean allowMissing,
                                         ClientEnvironment env, @Nullable DateFormat format, boolean smudge) {
        // INDEX and REF_TREE map to their fixed kinds; any other tree is taken as a commit and
        // gets a ref kind built from its commit id.
        CompareSideKind kind;
        if (tree == TreeRef.INDEX) {
            kind = CompareSideKind.INDEX;
        } else if (tree == TreeRef.REF_TREE) {
            kind = CompareSideKind.HEAD;
        } else {
            kind = CompareSideKind.ofRef(tree.getCommitId());
        }

        // allowMissing is carried on the side, so writeSideToFile reads it when the file is absent
        // from the tree.
        return writeSideToFile(new CompareSide(kind, path, allowMissing), env, format, smudge);
    }

    /**
     * Creates a task that compares the two sides of each pair in the given list.
     */
    public CompareFilesTask(@NotNull List pairs, CompareLauncher2 repository,
                            RepositoryRoot repositoryDir, boolean ignoreWhitespace, EnvironmentFactory environmentFactory,
                            @NotNull DateFormats2 dateFormats, @NotNull EdtHolder callback) {
        super(callback);
        this.pairs = pairs;
        this.repository = repository;
        this.repositoryDir = repositoryDir;
        this.ignoreWhitespace = ignoreWhitespace;
        this.environmentFactory = environmentFactory;
        this.dateFormats = dateFormats;
    }

    @Override
    protected EdtResult executeWith(@NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws NorteRexException {
        // Fetched once and reused for every pair, including the text rendering of submodule
        // entries.
        DateFormat format = this.dateFormats.getDateTimeFormat();

        List list;
        // The environment stays open for the whole loop and closes before the result is returned;
        // the returned lambda only replays collected results and does not use it.
        try (ClientEnvironment env = this.environmentFactory.createClientEnvironment(this.repositoryDir)) {
                list = new ArrayList();
                Iterator iterator = this.pairs.iterator();

                while (iterator.hasNext()) {
                    BlockSplit pair = (BlockSplit) iterator.next();
                    CompareSide first = (CompareSide) pair.getFirst();
                    CompareSide second = (CompareSide) pair.getSecond();
                    // Both sides null is rejected, because buildFileDiff and the labels need at
                    // least one side to take a file name from.
                    Assertions.check(first != null || second != null);
                    CompareSideKind leftType = first != null ? first.getType() : null;
                    CompareSideKind rightType = second != null ? second.getType() : null;
                    String rightLabel;
                    // When both sides are the working tree the right side gets no label; ref kinds
                    // on the right also get none.
                    if (rightType == CompareSideKind.WORKING_TREE) {
                        rightLabel = leftType == CompareSideKind.WORKING_TREE ? null : "Working Tree";
                    } else if (rightType == CompareSideKind.INDEX) {
                        rightLabel = "Index";
                    } else if (rightType == CompareSideKind.HEAD) {
                        rightLabel = "HEAD";
                    } else {
                        rightLabel = null;
                    }

                    String leftLabel;
                    if (leftType == CompareSideKind.INDEX) {
                        leftLabel = "Index";
                    } else if (leftType == CompareSideKind.HEAD) {
                        leftLabel = "HEAD";
                    } else if (leftType != null && leftType.getRef() != null
                            && (second == null
                            || Objects.equals(first.getFile(), second.getFile()))) {
                        leftLabel = "Before";
                    } else {
                        leftLabel = null;
                    }

                    // The right side's file name is used, falling back to the left's when the
                    // right is missing; the answer also decides smudging in buildFileDiff.
                    boolean canCompare = this.repository.canCompare(
                            second != null
                                    ? second.getFile().getName()
                                    : Assertions.checkNotNull(first).getFile().getName());
                    RevisionFile leftSource = buildFileDiff(first, second, format, leftLabel, canCompare, env);
                    // The arguments are swapped for the right source, so each call treats its own
                    // side as primary and the other only as the fallback for name and path.
                    RevisionFile rightSource = this.buildFileDiff(second, first, format, rightLabel, canCompare, env);
                    String title;
                    // Different files give a title like '[src/a.txt] - [src/b.txt]'; otherwise the
                    // right source's short name is used, which also works for a missing right side
                    // since that source borrows the left file.
                    if (first != null && second != null && !Objects.equals(first.getFile(), second.getFile())) {
                        title = "[" + first.getFile().withoutLeadingSlash() + "] - [" + second.getFile().withoutLeadingSlash() + "]";
                    } else {
                        title = rightSource.getShortName();
                    }

                    EdtResult result = this.repository.openCompare(leftSource, rightSource,
                            title, this.ignoreWhitespace, dialogParent);
                    // A null result leaves nothing to run later for this pair.
                    if (result != null) {
                        list.add(result);
                    }
                }
        }

        // The collected results run in pair order once the caller passes in the EDT context.
        return edt -> {
            for (Object o : list) {
                EdtResult result = (EdtResult) o;
                result.runInEdt(edt);
            }
        };
    }

    /**
     * Builds the diff source for one side of a compare. If that side is missing,
     * the other side's file gives the name and a temporary file that does not
     * exist stands for the content.
     */
    @NotNull
    private RevisionFile buildFileDiff(@Nullable CompareSide leftSide, @Nullable CompareSide rightSide,
                                     DateFormat format, @Nullable String label, boolean canCompare,
                                     ClientEnvironment env) throws NorteRexException {
        UnixPath rightFile = rightSide != null ? rightSide.getFile() : null;
        UnixPath leftFile = leftSide != null ? leftSide.getFile() : null;
        // Both null cannot reach here after the check in executeWith; the side's own file wins
        // over the other side's.
        UnixPath mainFile = Assertions.checkNotNull(leftFile != null ? leftFile : rightFile);
        String fileName = leftFile != null ? leftFile.withoutLeadingSlash() : Assertions.checkNotNull(rightFile).withoutLeadingSlash();
        // The repo path, and so the working tree file, follows mainFile, so a missing side still
        // points at the other side's location.
        RepoPath repoPath = new RepoPath(this.repositoryDir, mainFile);
        File worktreeFile = repoPath.getFile();
        // For example, 'src/a.txt' with label 'HEAD' gives 'src/a.txt (HEAD)'; a null label leaves
        // just the file name.
        String compareTitle = fileName + (label != null ? " (" + label + ")" : "");

        RevisionFile source;
        if (leftSide == null) {
            try {
                // The name comes from the other side's file with no ref label; deleting it ensures
                // nothing exists at that path.
                File chosen = tempFileFor(Assertions.checkNotNull(rightSide).getFile(), null);
                chosen.delete();
                Identified diffConfig = this.repository.create(repoPath, false);
                source = RevisionFile.createFromPaths(fileName, chosen, worktreeFile, compareTitle, diffConfig);
            } catch (IOException ex) {
                throw new NorteRexException(ex);
            }
            if (source == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return source;
            }
        } else if (leftSide.getType() == CompareSideKind.WORKING_TREE) {
            // The working tree side reads the actual file through an ExportWriter instead of
            // copying it into a temporary file.
            Identified diffConfig = this.repository.create(repoPath, true);
            source = RevisionFile.createForRevision(fileName, worktreeFile, compareTitle,
                    new ExportWriter(worktreeFile, diffConfig, diffConfig), diffConfig, env,
                    repoPath, format);
            if (source == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return source;
            }
        } else {
            // Content is smudged when the launcher can compare this file name or the
            // APPLY_GIT_FILTERS setting is on.
            File file = writeSideToFile(leftSide, env, format,
                    canCompare || RevisionFile.APPLY_GIT_FILTERS.getValue());
            Identified diffConfig = this.repository.create(repoPath, true);
            source = RevisionFile.createFromPaths(fileName, file, worktreeFile, compareTitle, diffConfig);
            if (source == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return source;
            }
        }
    }

    /**
     * SneakyThrows lets the checked NorteRexException thrown below leave this method without a
     * throws clause.
     */
    @SneakyThrows
    private static File writeSideToFile(@NotNull CompareSide side, ClientEnvironment repository,
                                        @Nullable DateFormat dateFormat, boolean smudgeFile) {
        if (side == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            CompareSideKind sideType = side.getType();
            UnixPath file = side.getFile();
            TreeRef tree;
            String refLabel;
            String sideName;
            // Working tree content is never copied here; buildFileDiff handles that kind before
            // calling, and createCompareFile never produces it.
            if (sideType == CompareSideKind.WORKING_TREE) {
                throw new RegistrationException();
            } else if (sideType == CompareSideKind.INDEX) {
                tree = TreeRef.INDEX;
                refLabel = "index";
                sideName = refLabel;
            } else if (sideType == CompareSideKind.HEAD) {
                tree = TreeRef.REF_TREE;
                refLabel = "HEAD";
                sideName = refLabel;
            } else {
                TextSource2 ref = Assertions.checkNotNull(sideType.getRef());
                tree = TreeRef.ofCommit(ref);
                refLabel = ref.getValue();
                sideName = "'" + refLabel + "'";
            }

            try {
                // The temporary file is made before the existence check, so every outcome past
                // this point has a named file.
                File file1 = tempFileFor(file, refLabel);
                RepositoryFileAccess commands = repository.getRepositoryFileAccess();
                if (commands.isFileOrLink(file, tree)) {
                    try (OutputStream out = new FileOutputStream(file1)) {
                        boolean binary;
                        // This first stream is used only for binary detection, which reads from
                        // it, so a second stream is opened for the copy.
                        try (InputStream check = commands.openStream(file, tree, smudgeFile)) {
                            binary = RawText.isBinary(check);
                        }
                        // Binary content is copied byte for byte with no attribute lookup and no
                        // line-ending conversion.
                        if (binary) {
                            try (InputStream in = commands.openStream(file, tree, smudgeFile)) {
                                FileUtils2.copyStream(in, out);
                            }
                        } else {
                            GitRepositoryHandle gitRepository = repository.getGitRepo();
                            RuleSet attributes;
                            // For the index the repository's attributes apply; for HEAD they are
                            // read from the resolved HEAD tree.
                            if (tree == TreeRef.INDEX) {
                                attributes = RuleSet.forRepository(file, gitRepository);
                            } else if (tree == TreeRef.REF_TREE) {
                                attributes = RuleSet.forTree(file, gitRepository.resolveHead(),
                                        gitRepository);
                            } else {
                                attributes = tree.getCommitId() != null
                                        ? RuleSet.forTree(file, gitRepository.resolveHead(), gitRepository)
                                        : null;
                            }

                            // The detected separator decides conversion: UNIX maps to LF, WINDOWS
                            // to CRLF, and any other value leaves the bytes as stored.
                            LineEnding ending = RepositoryCache2.detectLineSeparatorsFor(file, file1, attributes,
                                NorteRexConfig.open(gitRepository.getWorkTree(), gitRepository.getFs()));
                            EolStyle eols;
                            if (ending == LineEnding.UNIX) {
                                eols = EolStyle.LF;
                            } else if (ending == LineEnding.WINDOWS) {
                                eols = EolStyle.CRLF;
                            } else {
                                eols = null;
                            }

                            InputStream stream;
                            // Submodule entries are rendered as text by BlobStreamProvider using
                            // the date format, and line-ending conversion is switched off for
                            // them.
                            if (commands.getFileType(file, tree) == EntryKind.SUBMODULE) {
                                stream = BlobStreamProvider.openStream(file, tree, dateFormat, commands);
                                eols = null;
                            } else {
                                stream = commands.openStream(file, tree, smudgeFile);
                            }

                            try {
                                FileUtils2.copyStream(
                                        eols != null
                                                ? new EolConvertingStream(stream, eols)
                                                : stream,
                                        out);
                            } finally {
                                // Only the source stream is closed here; the output stream closes
                                // with its enclosing try.
                                stream.close();
                            }
                        }
                    }

                    // Marked read-only only after the output stream above has been closed and all
                    // content written.
                    FileUtils2.makeReadOnly(file1, log);
                    return file1;
                } else if (side.isAllowMissing()) {
                    throw new NorteRexException("File '" + file + "' does not exist in " + sideName + ".");
                } else {
                    return file1;
                }
            } catch (IOException ex) {
                // Any I/O failure, including on the temporary file, is wrapped with the side
                // kind's label and the path.
                throw new NorteRexException("Could not read " + sideType + " for '" + file + "'.", ex);
            }
        }
    }

    @NotNull
    private static File tempFileFor(@NotNull UnixPath file, @Nullable String refLabel) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            String nameAndExtension = file.getName();
            // The last dot splits name from extension, e.g. 'Foo.java' with 'HEAD' gives prefix
            // 'Foo-HEAD-' and suffix '.java', and 'a.tar.gz' splits into 'a.tar' and '.gz'; a dot
            // at position 0, as in '.gitignore', keeps the whole name with an empty suffix.
            int pos = nameAndExtension.lastIndexOf('.');
            if (pos == 0) {
                pos = -1;
            }

            String name = pos > 0 ? nameAndExtension.substring(0, pos) : nameAndExtension;
            String prefix = name + "-";
            // A null refLabel leaves a prefix such as 'Foo-'.
            if (refLabel != null) {
                prefix = prefix + refLabel + "-";
            }

            File tempFile = TempFiles.createNamedTempFile("compare", prefix, pos > 0
                    ? nameAndExtension.substring(pos)
                    : "");
            if (tempFile == null) {
                throw new IllegalStateException(String.format(
                        "@NotNull method must not return null"));
            } else {
                return tempFile;
            }
        }
    }
}
