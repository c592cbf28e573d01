/*
 * Decides, for one tree entry, whether the working tree file needs its line endings refreshed, and
 * hands it to a collecting applier built over the constructor's collection when it does. update
 * looks only at existing regular or executable files and first compares the file with the raw
 * blob. It then compares the file with the blob as checkout would convert it, going by the eol and
 * text attributes first and then core.autocrlf from the policy or the working tree options. Only a
 * mismatch in that second comparison reaches the applier, and failures of any kind propagate
 * unchecked.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import org.eclipse.jgit.lib.CoreConfig;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.WorkingTreeOptions2;

class WorkingTreeWriter implements EntryUpdater {
    private final FileApplier updater;

    public WorkingTreeWriter(Collection files) {
        updater = new CollectingFileApplier(files);
    }

    @Override
    public void update(String path, FileMode mode, CommitHash id,
                       Repository repo, WorkingTreeOptions2 options,
                       RepoPolicy policy, EolAttributeReader eolAttrs) {
        updateFile(path, mode, id, repo, options, policy, updater, eolAttrs);
    }

    private static void updateFile(String path, FileMode mode, CommitHash id, Repository repo,
                                   WorkingTreeOptions2 options, RepoPolicy policy,
                                   FileApplier updater, EolAttributeReader eolAttrs) {
        try {
            File file = new File(repo.getWorkTree(), path);
            // Missing paths and directories are skipped, and entries of any mode other than the
            // two plain file modes are skipped below.
            if (!file.exists() || !file.isFile()) {
                return;
            }

            if (mode.equals(FileMode.EXECUTABLE_FILE) || mode.equals(FileMode.REGULAR_FILE)) {
                InputStream blobStream = GitUtils.openBlobStream(repo, id, null);
                try {
                    // The conversion check runs only when the file equals the raw blob apart from
                    // line endings; a file with any other content is never passed to the applier
                    // from here.
                    if (AttributesSnapshot.fileContentEquals(file, blobStream)) {
                        applyIfChanged(repo, options, policy, file, updater, eolAttrs, id);
                    }
                } finally {
                    // The raw blob stream is closed whether or not the comparison threw.
                    blobStream.close();
                }

            }
        } catch (Throwable e) {
            // Checked exceptions such as IOException leave update unwrapped, although the
            // interface method declares none.
            throw sneakyThrow(e);
        }
    }

    /**
     * Apply changes to a file, unless the modifications are already
     * in place.
     */
    private static void applyIfChanged(Repository repo,
                                       WorkingTreeOptions2 options, RepoPolicy policy,
                                       File file, FileApplier updater, EolAttributeReader eolAttrs,
                                       CommitHash id) throws IOException {
        // If the file has vanished since the first check, needed stays true and the applier still
        // runs.
        boolean needed = true;
        if (file.exists() && file.isFile()) {
            BufferedInputStream in = null;
            InputStream eolIn = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                eolIn = openWithAttributes(repo, options, policy, eolAttrs, id);
                // A byte difference between the file and the converted blob means the applier
                // runs; equal content skips it.
                needed = !AttributesSnapshot.streamsEqual(in, eolIn);
            } finally {
                FileUtils3.closeQuietly(in);
                FileUtils3.closeQuietly(eolIn);
            }
        }

        if (needed) {
            updater.applyTo(repo, options, policy, file, eolAttrs, id);
        }
    }

    private static InputStream openWithAttributes(Repository repo,
                                                  WorkingTreeOptions2 options, RepoPolicy policy,
                                                  EolAttributeReader attrs, CommitHash id) {
        return openWithOptions(repo, id, options, policy, attrs);
    }

    private static InputStream openWithOptions(Repository repo, CommitHash id,
                                               WorkingTreeOptions2 options, RepoPolicy policy,
                                               EolAttributeReader attrs) {
        AttributeValue eolMode = attrs.getEolMode();
        AttributeValue textMode = attrs.getTextMode();
        return openConverted(repo, id, eolMode, textMode, options, policy);
    }

    private static InputStream openConverted(Repository repo, CommitHash id,
                                             AttributeValue eolMode, AttributeValue textMode,
                                             WorkingTreeOptions2 options, RepoPolicy policy) {
        // An eol attribute other than unset implies text; e.g. eol=crlf with no text attribute
        // leads to openWithEol and CRLF output.
        if (eolMode != null && eolMode != AttributeValue.UNSET) {
            textMode = AttributeValue.SET;
        }
        // SET converts line endings, UNSET keeps raw bytes, and auto converts only when the blob
        // is not detected as binary. Any other or missing value falls back to core.autocrlf, where
        // false or input keep raw bytes and anything else yields CRLF.
        if (textMode == AttributeValue.SET) {
            return openWithEol(repo, id, eolMode, options);
        } else if (textMode == AttributeValue.UNSET) {
            return openBlob(repo, id);
        } else if (AttributeValue.of("auto").equals(textMode)) {
            InputStream blobStream = GitUtils.openBlobStream(repo, id, null);
            if (GitUtils.isBinary(blobStream, true))
                return openBlob(repo, id);
            else
                return openWithEol(repo, id, eolMode, options);
        } else {
            CoreConfig.AutoCRLF autoCrlf = getAutoCrlf(repo, options, policy);
            if (autoCrlf == CoreConfig.AutoCRLF.FALSE ||
                    autoCrlf == CoreConfig.AutoCRLF.INPUT) {
                return openBlob(repo, id);
            } else {
                return toEolStream(openBlob(repo, id), EolStyle.CRLF);
            }
        }
    }

    private static CoreConfig.AutoCRLF getAutoCrlf(Repository repo,
                                                   WorkingTreeOptions2 options,
                                                   RepoPolicy policy) {
        // With a policy, the result is TRUE exactly when the policy allows overriding
        // core.autocrlf for a repository opened on the same work tree, which is closed afterwards;
        // without a policy the working tree options decide.
        if (policy != null) {
            GitSvnRepository policyRepo = GitSvnRepository.open(repo.getWorkTree(),
                    RemoteSessionHandler.DEFAULT, policy);
            try {
                if (policy.isOverrideAllowed(policyRepo, "core", "autocrlf", false))
                    return CoreConfig.AutoCRLF.TRUE;
                else
                    return CoreConfig.AutoCRLF.FALSE;
            } finally {
                policyRepo.close();
            }
        } else {
            return options.getAutoCrlf();
        }
    }

    private static InputStream openBlob(Repository repo, CommitHash id) {
        return GitUtils.openBlobStream(repo, id, null);
    }

    private static InputStream openWithEol(Repository repo, CommitHash id,
                                           AttributeValue eolMode, WorkingTreeOptions2 options) {
        // The line ending is chosen in order from the eol attribute, then the options' eol
        // setting, then LF.
        EolStyle eol = eolFromMode(eolMode);
        if (eol == null) {
            eol = parseEol(options.getEol());
        }
        if (eol == null) {
            eol = EolStyle.LF;
        }
        return toEolStream(GitUtils.openBlobStream(repo, id, null), eol);
    }

    private static InputStream toEolStream(InputStream in, EolStyle eolStyle) {
        return new EolConvertingStream(in, eolStyle);
    }

    private static EolStyle parseEol(String s) {
        return EolStyle.fromAttribute(s == null ? null : AttributeValue.of(s));
    }

    /**
     * A set eol attribute with no value means LF; other values are mapped by
     * EolStyle.fromAttribute.
     */
    private static EolStyle eolFromMode(AttributeValue eolMode) {
        if (eolMode == null || eolMode == AttributeValue.UNSET) {
            return null;
        } else if (eolMode == AttributeValue.SET) {
            return EolStyle.LF;
        } else {
            return EolStyle.fromAttribute(eolMode);
        }
    }

    /** Rethrows any throwable, including checked exceptions, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
