/*
 * Converts between commit metadata and location text and normalizes branch names; DEFAULT uses
 * GitSvnMetadataCodec.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextResolver {
    TextResolver DEFAULT = new GitSvnMetadataCodec();

    String translate(String root, CommitMeta meta);

    @NotNull
    CommitMeta lookupLocation(String locationSpec) throws CommitParseException;

    String normalize(String branch);
}
