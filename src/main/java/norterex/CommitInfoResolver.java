/*
 * Finds SVN merge information for git commits and converts it to and from one text line in a
 * commit message, marked with the git-svn-cherry-pick prefix. When reading, the marked line's
 * semicolon-separated entries are decoded into newline-separated text for SvnProperties.parse.
 * When writing, SvnProperties text is encoded back into one such line and added to the message
 * through the same prefixer. For a commit, resolveCommit returns EMPTY if the remote tracker
 * already has a tree for it. Otherwise it uses the marked line, or it falls back to deriving one
 * branch-and-revision entry from the message through the repository's remote mappings.
 */
package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitInfoResolver implements CommitInfoSource {
    @NotNull
    public static MaybeValue parseSvnInfo(@NotNull String message) {
        if (message == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final MaybeValue result = fromSerialized(extractSvnLine(message));
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @NotNull
    public static LinePrefixer createCherryPickRef() {
        final LinePrefixer result = new LinePrefixer("git-svn-cherry-pick");
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @NotNull
    public static String lookupValue(@NotNull String message, @NotNull LinePrefixer prefixProvider) {
        if (message == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (prefixProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        final String result = prefixProvider.prefixLinesOrFail(message);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @NotNull
    public static String serializeInfo(@NotNull MaybeValue info, @NotNull String message) {
        if (info == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (message == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        final String result = combineValue(message, serializeEntries(info));
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @NotNull
    private static String combineValue(String resolvedInfoText, @Nullable String parserProvider) {
        final String result = createCherryPickRef().prefixLines(resolvedInfoText, parserProvider);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Nullable
    private static SvnProperties parseEntries(@Nullable String content) {
        if (content == null) {
            return null;
        }
        // String.split drops trailing empty strings, so content made only of separators, such as
        // ";;", yields zero entries and returns null.
        final String[] entries = content.split(";");
        if (entries.length == 0) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for (final String entry : entries) {
            appendEntry(entry, sb);
            sb.append("\n");
        }

        // Removes the newline after the last entry, so two entries give "/a:1\n/b:2" rather than
        // text ending in a blank line.
        sb.deleteCharAt(sb.length() - "\n".length());
        return SvnProperties.parse(sb.toString());
    }

    @Nullable
    private static String serializeEntries(@NotNull MaybeValue parserProvider) {
        if (parserProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final SvnProperties props = parserProvider.getValue();
        if (props == null) {
            return null;
        }
        // Trimming first keeps a trailing newline from producing an empty last entry.
        final String[] entries = props.toText().trim().split("\n");
        if (entries.length == 0) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for (final String entry : entries) {
            appendEncodedEntry(sb, entry);
            sb.append(";");
        }

        // Removes the semicolon after the last entry, so entries x and y give "x;y".
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private static StringBuilder appendEntry(@NotNull String fileInfoProvider, @NotNull StringBuilder pathProvider) {
        if (fileInfoProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (pathProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // Splitting at the last colon keeps earlier colons in the path. For "trunk/a:5-7",
        // "trunk/a" is normalized, decoded and written after a slash, and ":5-7" is copied
        // unchanged, colon included. An entry without a colon is decoded whole and gets no slash.
        final int delim = fileInfoProvider.lastIndexOf(":");

        try {
            if (false) throw (CommitParseException) null;
            if (delim >= 0) {
                final String pathPart = fileInfoProvider.substring(0, delim);
                final String tail = fileInfoProvider.substring(delim);
                final String decodedRefPath = PathUtils3.decodePath(PathUtils3.normalize(pathPart));
                pathProvider.append('/').append(decodedRefPath).append(tail);
            } else {
                final String decodedValue = PathUtils3.decodePath(fileInfoProvider);
                pathProvider.append(decodedValue);
            }
        } catch (final CommitParseException ignore) {
        }

        return pathProvider;
    }

    /**
     * Encodes what appendEntry decodes. This path has no exception handling.
     */
    private static StringBuilder appendEncodedEntry(StringBuilder sb, String entry) {
        // Same split as appendEntry: only the normalized path part before the last colon is
        // encoded, and the tail is copied as is.
        int delimIndexOf = entry.lastIndexOf(":");
        if (delimIndexOf >= 0) {
            String pathPart = entry.substring(0, delimIndexOf);
            String tail = entry.substring(delimIndexOf);
            String normalizedPath = PathUtils3.normalize(pathPart);
            sb.append('/');
            sb.append(PathUtils3.encodePath(normalizedPath));
            sb.append(tail);
        } else {
            sb.append(PathUtils3.encodePath(entry));
        }
        return sb;
    }

    /**
     * Source of commits, the remote tracker, branch mappings and remote sessions for every
     * instance lookup.
     */
    private final GitSvnRepository repository;

    public CommitInfoResolver(GitSvnRepository repository) {
        this.repository = repository;
    }

    @Override
    @NotNull
    public MaybeValue resolveCommit(@NotNull CommitHash parserProvider) {
        if (parserProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final RevCommit commit = this.repository.getCommit(parserProvider);
        if (isCherryPicked(parserProvider)) {
            final MaybeValue empty = MaybeValue.EMPTY;
            if (empty == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return empty;
            }
        } else {
            final MaybeValue parsed = parseCommitMessage(commit.getFullMessage());
            if (parsed == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return parsed;
            }
        }
    }

    private boolean isCherryPicked(@NotNull CommitHash message) {
        if (message == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        // Any non-null tree from the remote tracker counts as cherry-picked.
        return this.repository.getRemoteTracker().findTree(message) != null;
    }

    @NotNull
    private MaybeValue parseCommitMessage(String message) {
        // A marked line takes precedence. Only messages without one are handed to TextResolver.
        final String svnInfoLine = extractSvnLine(message);
        if (svnInfoLine != null) {
            final MaybeValue fromLine = fromSerialized(svnInfoLine);
            if (fromLine == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return fromLine;
            }
        } else {
            final MaybeValue fallback = parseFallback(message);
            if (fallback == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return fallback;
            }
        }
    }

    @NotNull
    private static MaybeValue fromSerialized(@Nullable String fs) {
        final MaybeValue result = MaybeValue.of(parseEntries(fs));
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return result;
        }
    }

    @NotNull
    private MaybeValue parseFallback(@NotNull String commitMessage) {
        if (commitMessage == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            CommitMeta meta;
            try {
                meta = TextResolver.DEFAULT.lookupLocation(commitMessage);
            } catch (final CommitParseException e) {
                final MaybeValue empty = MaybeValue.EMPTY;
                if (empty == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                } else {
                    return empty;
                }
            }

            final MaybeValue result = MaybeValue.of(buildInfo(meta));
            if (result == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return result;
            }
        }
    }

    @Nullable
    private SvnProperties buildInfo(@NotNull CommitMeta compute) {
        if (compute == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final BranchMapping mapping = this.repository.resolveRemoteLocation(compute);
        if (mapping == null) {
            return null;
        }
        final SvnRemoteConfig svnRemoteConfig = mapping.getSource();
        final SvnRemote svnRemote = this.repository.createRemoteSession(svnRemoteConfig);
        final long revision = compute.getRevision();
        final SvnPropertiesBuilder sb = new SvnPropertiesBuilder(svnRemote.getRelativePath());
        sb.add(mapping.getBranch().getLocal(), revision);
        return sb.build();
    }

    @Nullable
    private static String extractSvnLine(@Nullable String message) {
        final LinePrefixer prefixer = createCherryPickRef();
        return prefixer.extractLine(message);
    }
}
