/*
 * Writes a merge result into the index entry for a path at the fully merged stage, keeping the
 * line endings consistent with the git configuration and the existing blob. writeMerged reads
 * core.autocrlf and core.safecrlf, scans the current fully merged blob to find its line-ending
 * style, and may convert every LF to CRLF. It then hashes the bytes and registers them with the
 * original file mode through the index update command. Failures it cannot handle are thrown as
 * NorteRexException.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;

public final class ConflictFileWriter {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.compare");

    @SneakyThrows
    public static void writeMerged(@NotNull UnixPath path,
                                   @NotNull IndexState state,
                                   @NotNull ClientEnvironment env,
                                   @NotNull CommandListener listener) {
        if (path == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (state == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (env == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            // Both flags start false, so a config read that fails and is tolerated leaves them
            // off.
            boolean safeCrlf = false;
            boolean autoCrlf = false;

            try {
                // autoCrlf is assigned before safecrlf is read, so it keeps its value even if the
                // safecrlf read below throws.
                autoCrlf = GitRepositoryHandle.isAutoCrlf(env.getGitRepo().getRepository());
                safeCrlf = env.getGitRepo().getConfig().getBoolean("core", "safecrlf", false);
            } catch (IllegalArgumentException ex) {
                // getBoolean throws on a value that is not a boolean. Only the value "warn"
                // (trimmed, any case) is accepted, and it leaves safeCrlf false; any other bad
                // value stops the write.
                if (!"warn".equals(TextUtils.trimToEmpty(env.getGitRepo().getConfig().getString("core", (String) null, "safecrlf")).toLowerCase())) {
                    throw new NorteRexException(ex);
                }
            }

            // Opens the blob at the fully merged stage only to find out which line endings it
            // uses.
            InputStream in = env.getRepositoryFileAccess().openIndexBlob(path, MergeStage.FULLY_MERGED);
            LineEnding lineEnding = null;

            try {
                LineEndingDetector detector = new LineEndingDetector(new InputStreamReader(in, StandardCharsets.UTF_8));
                while (detector.read() >= 0) ;
                lineEnding = detector.result();
            } catch (IOException ex) {
                // On a read error the error is only logged and lineEnding stays null, so neither
                // CRLF forcing nor the mixed-endings check applies.
                log.error(ex.getMessage(), ex);
            }

            // CRLF is forced only when autocrlf is on and the existing blob already uses Windows
            // endings.
            boolean crlfForced = autoCrlf && lineEnding == LineEnding.WINDOWS;
            // Content with mixed endings is rejected only when the encoding allows byte-wise
            // conversion; otherwise the check is skipped.
            if (state.lineEndingsUniform && lineEnding == LineEnding.MIXED) {
                throw new NorteRexException("Can't write index entry for " + path + " because it contains mixed line endings");
            } else {
                boolean convertToCrlf = crlfForced;
                // If CRLF is not already forced but safecrlf is on, the separators detected for
                // the repository file decide: Windows endings there turn conversion on. A
                // detection error only logs a warning, and conversion stays off.
                if (state.lineEndingsUniform && !crlfForced && safeCrlf) {
                    try {
                        LineEnding repositoryEndings = RepositoryCache2.detectLineSeparators(new RepoPath(new DirectoryRepository(env.getRepositoryDirectory()), path), true, env.getGitCommand());
                        if (repositoryEndings == LineEnding.WINDOWS) {
                            convertToCrlf = true;
                        }
                    } catch (IOException ex) {
                        log.warn(ex.getMessage());
                    }
                }

                byte[] data;
                try {
                    data = state.toBytes();
                } catch (IOException ex) {
                    throw new NorteRexException("Failed to write index state.", ex);
                }

                if (convertToCrlf) {
                    if (state.lineEndingsUniform) {
                        log.info("Converting LF to CRLF for " + path);
                        ByteArrayOutputStream converted = new ByteArrayOutputStream();
                        boolean lastWasCr = false;

                        // An LF gets a CR in front of it unless the previous byte was already CR.
                        // For example, the bytes a LF b CR LF become a CR LF b CR LF, so the
                        // existing CR LF pair is not doubled.
                        for (byte datum : data) {
                            if (datum == 10 && !lastWasCr) {
                                converted.write(13);
                            }

                            converted.write(datum);
                            lastWasCr = datum == 13;
                        }

                        data = converted.toByteArray();
                    } else {
                        // When the encoding has zero bytes in CR LF, the data is left as written
                        // and only a log line records this.
                        log.info("Can't convert LF to CRLF for " + path);
                    }
                }

                if (crlfForced) {
                    log.info("Forcing CRLF for " + path);
                }

                FileMode mode = env.getRepositoryFileAccess().getIndexFileMode(path, MergeStage.FULLY_MERGED);
                // When CRLF is forced, null is passed in place of the path along with the forced
                // flag; otherwise the path is passed and the flag is false.
                TextSource2 source = env.getHashObjectRunner().hashObject(crlfForced ? null : path, new ByteArrayInputStream(data), crlfForced, true);
                // Stages the new object at the path with the file mode read from the fully merged
                // entry.
                env.getIndexUpdateCommand().addCacheInfo(path, mode, source, listener);
            }
        }
    }
}
