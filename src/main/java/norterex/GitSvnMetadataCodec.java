package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNEncodingUtil;

/**
 * Stores SVN origin data as a "git-svn-id" line in the commit message, in the form
 * "<url>/<basePath>@<rev> <text>".
 */
public class GitSvnMetadataCodec implements TextResolver {
    private static final String METADATA_MARKER = "git-svn-id";
    private final String basePath;

    @NotNull
    public static LinePrefixer createCodec() {
        return new LinePrefixer(METADATA_MARKER);
    }

    public GitSvnMetadataCodec() {
        this("");
    }

    public GitSvnMetadataCodec(@NotNull String basePath) {
        this.basePath = basePath;
    }

    @Override
    @NotNull
    public String translate(String message, @NotNull CommitMeta entry) {
        return GitSvnMetadataCodec.createCodec().prefixLines(message, formatRecord(entry));
    }

    @Override
    @NotNull
    public CommitMeta lookupLocation(@NotNull String message) throws CommitParseException {
        String messageBase = GitSvnMetadataCodec.createCodec().extractLine(message);

        if (messageBase == null)
            throw new CommitParseException("Cannot parse metadata of the message: " + message);

        return parseRecord(messageBase);
    }

    @Override
    @NotNull
    public String normalize(@NotNull String message) {
        return GitSvnMetadataCodec.createCodec().prefixLinesOrFail(message);
    }

    @NotNull
    private String formatRecord(@NotNull CommitMeta entry) {
        try {
            // If appending the base path throws, the URL is built by plain concatenation with a
            // slash instead.
            // lets the compiler accept the catch of the undeclared exception below
            if (false) {
                throw (CommitParseException) null;
            }
            return entry.getUrl().appendPath(basePath, false).toString() + "@" + entry.getRevision() + " " + entry.getPath();
        } catch (CommitParseException e) {
            return entry.getUrl().toString() + "/" + basePath + "@" + entry.getRevision() + " " + entry.getPath();
        }
    }

    @SneakyThrows
    @NotNull
    private CommitMeta parseRecord(@NotNull String messageBase) {
        // The space is looked for first; the encoded URL and the revision hold no space.
        int spPos = messageBase.indexOf(' ');
        // The revision is taken from the last '@' before that space, so a URL that itself
        // contains '@' is kept whole. If the space is missing, this search gives -1.
        int atPos = messageBase.lastIndexOf('@', spPos);

        if (atPos == -1 || spPos == -1)
            throw new CommitParseException("Cannot parse log message");

        SVNURL url;
        try {
            String urlStr = messageBase.substring(0, atPos);
            String basePathEnc = SVNEncodingUtil.uriEncode(basePath);
            // The encoded base path is removed again so the stored URL is the root that
            // formatRecord was given.
            if (urlStr.endsWith(basePathEnc))
                urlStr = urlStr.substring(0, urlStr.length() - basePathEnc.length());
            url = SVNURL.parseURIEncoded(urlStr);
        } catch (SVNException e) {
            throw new CommitParseException("Cannot parse url in the log message", e);
        }

        long revision;
        try {
            revision = Long.parseLong(messageBase.substring(atPos + 1, spPos));
        } catch (NumberFormatException e) {
            throw new CommitParseException("Cannot parse revision number in the log message", e);
        }

        String message = messageBase.substring(spPos + 1);

        return new CommitMeta(SvnUrl.wrap(url), revision, message);
    }
}
