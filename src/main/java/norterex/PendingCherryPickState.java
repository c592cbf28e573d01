/*
 * Keeps svn info for a cherry pick in progress in a file inside the repository's admin directory.
 * The file's text is loaded once when forRepository builds the state and is then held in memory.
 * readPending parses that text, writePending merges new info into any pending info and rewrites
 * the file, and clear empties it. Saving blank text deletes the file, and a missing or unreadable
 * file reads as empty, so having no pending state and having no file mean the same thing.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and stores state of pending svn cherry pick operation.
 */
public class PendingCherryPickState {
    private final RepositoryRoot repository;
    private String content;

    /**
     * Create a new pending state for the repository.
     *
     * @param repository repository.
     * @return new pending state.
     */
    public static PendingCherryPickState forRepository(@NotNull RepositoryRoot repository) {
        return new PendingCherryPickState(repository, readFile(repository));
    }


    private PendingCherryPickState(@NotNull RepositoryRoot repository, @NotNull String content) {
        this.content = content;
        this.repository = repository;
    }

    /**
     * Reads svn info of pending cherry pick.
     *
     * @return svn info or null.
     */
    @Nullable
    public MaybeValue readPending() {
        try {
            if (false) throw (GitException) null;
            // A parse that yields no value and a GitException from parsing both come back as null,
            // so callers see only usable info or nothing.
            final MaybeValue pendingInfo = CommitInfoResolver.parseSvnInfo(content);

            if(pendingInfo.getValue() != null) {
                return pendingInfo;
            } else {
                return null;
            }
        } catch (GitException e) {
            return null;
        }
    }

    /**
     * Writes svn info to pending state
     *
     * @param maybeSvnInfo svn info to merge into the pending state
     */
    public void writePending(@NotNull MaybeValue maybeSvnInfo) throws NorteRexException {
        // Callers must pass info that holds a value; any pending info is then combined with it
        // through the new properties' mergeWith, and a merge failure surfaces as
        // NorteRexException.
        Assertions.check(maybeSvnInfo.getValue() != null);

        MaybeValue pending = readPending();

        if (pending != null) {
            final SvnProperties pendingProps = pending.getValue();
            final SvnProperties newProps = maybeSvnInfo.getValue();
            final SvnProperties mergedProps;
            try {
                if (false) throw (CommitParseException) null;
                mergedProps = newProps.mergeWith(pendingProps);
            } catch (CommitParseException e) {
                throw new NorteRexException(e);
            }

            maybeSvnInfo = MaybeValue.of(mergedProps);
        }

        // The in-memory text is updated before saving, so it changes even if the write then fails.
        content = CommitInfoResolver.serializeInfo(maybeSvnInfo, "");
        saveToFile();
    }

    /**
     * Clears stored pending data.
     */
    public void clear() throws NorteRexException {
        content = "";
        saveToFile();
    }

    private void saveToFile() throws NorteRexException {
        try {
            final File file = pendingFile(repository);
            // Blank text deletes the file instead of writing it, which is how clear removes the
            // pending state.
            if (TextUtils.isNullOrBlank(content)) {
                FileUtils2.deleteFile(file);
            } else {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(content.getBytes("UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new NorteRexException(e);
        }
    }

    private static File pendingFile(RepositoryRoot repository) {
        final File directory = GitRepositoryHandle.findAdminDir(repository.getDirectory());
        // Fixed file name inside the admin directory that GitRepositoryHandle finds for the
        // repository's working directory.
        return new File(directory, "NORTEREX_PENDING_SVN_CHERRY_PICK");
    }

    /**
     * SneakyThrows lets the checked NorteRexException pass through without being declared.
     */
    @NotNull
    @SneakyThrows
    private static String readFile(RepositoryRoot repository) {
        final File file = pendingFile(repository);
        if (!file.canRead()) {
            return "";
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (FileInputStream in = new FileInputStream(file)) {
                FileUtils2.copyStream(in, out);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new NorteRexException(e);
        }
    }
}
