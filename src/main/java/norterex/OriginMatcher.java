package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Finds where the lines of a changed block came from among the lines of an older version.
 */
public interface OriginMatcher {
    /**
     * Matches the line at lineIndex of lines against the other lines, whose block starts at the
     * given offsets; the path names the other lines' file for diagnostics.
     *
     * @return the matches found, as {@link ConnectorMatch}es
     */
    List match(List lines, int lineIndex, List otherLines, @Nullable SourcedPath path, int oldOffset, int newOffset) throws IOException;
}
