/*
 * Opens a three-way conflict solver for a single conflicted file. Each index stage (base, ours,
 * theirs) is copied into its own read-only temporary file. Ours and theirs are swapped when the
 * labels report a rebase. The compare view gets those files plus the working-tree file, labelled
 * "Working Tree". solve and run obtain a client environment for the conflict's root, open the
 * solver through openSolverOrFail, and always close the environment.
 */
package norterex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitConflictSolver implements ChangeListenerSet {
    private final CommandHost strategy;
    private final CompareViewFactory solverFactory;
    private final Changeset conflict;

    /**
     * Copies the three stages in the order base, ours, theirs, then takes the side labels from
     * ConflictLabels. The factory's result is returned as is and may be null.
     */
    @Nullable
    public static EdtResult openSolver(@NotNull Changeset conflict,
                                              @NotNull ClientEnvironment env,
                                              @NotNull CompareViewFactory solverFactory,
                                              @NotNull CommandHost strategy,
                                              @NotNull DialogParent parent) throws IOException, NorteRexException {
        if (conflict == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (env == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (solverFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (strategy == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            UnixPath path = conflict.getRepoPath();
            RepositoryFileAccess files = env.getRepositoryFileAccess();
            File baseFile = fetchStage(path, MergeStage.BASE, files);
            File ourFile = fetchStage(path, MergeStage.OURS, files);
            File theirFile = fetchStage(path, MergeStage.THEIRS, files);
            // The labels depend on whether the solver factory reports itself available.
            ConflictLabels labels = ConflictLabels.create(solverFactory.isAvailable(), env);
            String ourLabel = labels.primaryLabel(false);
            String theirLabel = labels.secondaryLabel(false);
            // In a rebase the two stage files trade places while the labels stay as computed, so
            // the first slot gets the file fetched for THEIRS.
            if (labels.isRebase()) {
                File file3 = ourFile;
                ourFile = theirFile;
                theirFile = file3;
            }

            // The working-tree file of the conflict goes in after the two sides, labelled "Working
            // Tree", with the base file last.
            return solverFactory.create(conflict, new CompareRequest(conflict, ourFile, ourLabel, theirFile, theirLabel, conflict.getFile(), "Working Tree", baseFile), strategy, parent);
        }
    }

    /**
     * Same as openSolver, but an IOException is wrapped in NorteRexException with the conflict's
     * name in the message.
     */
    @Nullable
    public static EdtResult openSolverOrFail(@NotNull Changeset conflict, @NotNull ClientEnvironment env, @NotNull CompareViewFactory solverFactory, @NotNull CommandHost strategy, @NotNull DialogParent parent) throws NorteRexException {
        if (conflict == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (env == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (solverFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (strategy == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            try {
                return openSolver(conflict, env, solverFactory, strategy, parent);
            } catch (IOException ex) {
                throw new NorteRexException("Could not open Conflict Solver for '" + conflict.getName() + "'.", ex);
            }
        }
    }

    /**
     * Only stores the three collaborators; no file work happens until solve.
     */
    public GitConflictSolver(@NotNull Changeset conflict, @NotNull CommandHost strategy, @NotNull CompareViewFactory solverFactory) {
        if (conflict == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (strategy == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (solverFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            this.conflict = conflict;
            this.strategy = strategy;
            this.solverFactory = solverFactory;
        }
    }

    /**
     * Creates one client environment for the conflict's root and uses it only for this call.
     */
    public EdtResult solve(@NotNull EnvironmentFactory factory, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
        if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            LOG.info("Conflict Solver " + this.conflict);
            ClientEnvironment env = factory.createClientEnvironment(this.conflict.getRoot());
            Throwable t = null;

            EdtResult result;
            try {
                result = openSolverOrFail(this.conflict, env, this.solverFactory, this.strategy, parent);
            } catch (Throwable ex) {
                t = ex;
                throw ex;
            } finally {
                // The environment is always closed. If opening failed, an error while closing is
                // added to the original failure as suppressed; if opening succeeded, a close error
                // propagates itself.
                if (env != null) {
                    if (t != null) {
                        try {
                            env.close();
                        } catch (Throwable closeEx) {
                            t.addSuppressed(closeEx);
                        }
                    } else {
                        env.close();
                    }
                }

            }

            return result;
        }
    }

    @NotNull
    private static File fetchStage(UnixPath path, MergeStage stage, RepositoryFileAccess files) throws NorteRexException {
        File file;
        try {
            String name = path.getName();
            int index = name.lastIndexOf(46);
            // A dot at index 0, as in ".gitignore", is not treated as an extension, so the whole
            // name becomes the prefix and the suffix is empty.
            if (index == 0) {
                index = -1;
            }

            String prefix = index > 0 ? name.substring(0, index) : name;
            file = TempFiles.createNamedTempFile("conflict-solver", prefix + "-" + stage.getLabel() + "-", index > 0 ? name.substring(index) : "");
            // When the stage is not present in the index, nothing is copied into the temp file.
            if (files.isInIndex(path, stage)) {
                OutputStream out = new FileOutputStream(file);
                Throwable t = null;

                try {
                    InputStream in = files.openIndexBlob(path, stage);
                    Throwable t2 = null;

                    // The input and output streams are closed in reverse order of opening. A close
                    // error is attached as suppressed when a copy or inner error is already
                    // propagating.
                    try {
                        FileUtils2.copyStream(in, out);
                    } catch (Throwable ex) {
                        t2 = ex;
                        throw ex;
                    } finally {
                        if (in != null) {
                            if (t2 != null) {
                                try {
                                    in.close();
                                } catch (Throwable closeEx) {
                                    t2.addSuppressed(closeEx);
                                }
                            } else {
                                in.close();
                            }
                        }

                    }
                } catch (Throwable ex) {
                    t = ex;
                    throw ex;
                } finally {
                    if (out != null) {
                        if (t != null) {
                            try {
                                out.close();
                            } catch (Throwable closeEx) {
                                t.addSuppressed(closeEx);
                            }
                        } else {
                            out.close();
                        }
                    }

                }
            }

            // The file is made read-only in both cases, whether or not stage content was copied.
            FileUtils2.makeReadOnly(file, LOG);
        } catch (IOException ex) {
            // Any IOException from naming, copying or the read-only step becomes a
            // NorteRexException naming the stage and the path.
            throw new NorteRexException("Could not fetch stage '" + stage + "' for '" + path + "'.", ex);
        }

        if (file == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return file;
        }
    }

    @Override
    public EdtResult run(@NotNull Object input, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
        if (input == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            // The generic input must be an EnvironmentFactory; any other type fails the cast with
            // ClassCastException.
            return this.solve((EnvironmentFactory)input, monitor, cancelToken, parent);
        }
    }
}
