/*
 * Node key for a stash entry, built from the entry's commit id and its trimmed commit message. The
 * display name is a quoted summary of the message, limited to 20 by TextSummary.summarizeTo. The
 * URI joins the id and the full message. Equality and hashing use the commit id alone.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Reference to a stash entry.
 */
public final class StashRef
    implements NodeKey
{
    /**
     * Holds the stash commit id; this alone decides equality and hash code.
     */
    private final TextSource2 repository;
    private final String refName;
    private final String shortName;

    public static StashRef fromStashEntry( @NotNull StashEntry2 stashEntry )
    {
        TextSource2 commitId = stashEntry.getCommitId();
        String indexSummary = stashEntry.getCommit().getTrimmedMessage();
        return new StashRef( commitId, indexSummary );
    }

    private StashRef( @NotNull TextSource2 repository, @NotNull String indexedSummary )
    {
        this.repository = repository;
        // The full message goes into the URI, while the abbreviation becomes the display name.
        this.refName = indexedSummary;

        this.shortName = abbreviate( indexedSummary );
    }


    @Override
    public String getName()
    {
        return shortName;
    }

    @Override
    public String getUri()
    {
        return "stash://" + repository.getValue() + ":" + refName;
    }

    @Override
    public String toString()
    {
        return getUri();
    }

    @Override
    public int hashCode()
    {
        // Hashes only the commit id, which matches equals.
        return repository.hashCode();
    }

    @Override
    public boolean equals( Object other )
    {
        // Two refs with the same commit id are equal even when their messages differ.
        if ( other != null && other.getClass() == getClass() ) {
            StashRef otherRef = (StashRef) other;
            return Objects.equals( this.repository, otherRef.repository );
        }
        return false;
    }

    private String abbreviate( @NotNull String ref )
    {
        // Only the first ": " counts. For example, "WIP on main: fix build" has colonPos 11, so
        // the name becomes "fix build" in quotes. A message without ": " is summarized whole.
        final int colonPos = ref.indexOf( ": " );
        if ( colonPos < 0 ) {
            return '"' + TextSummary.summarizeTo( ref, 20 ) + '"';
        } else {
            String message = ref.substring( colonPos + 2 );
            return '"' + TextSummary.summarizeTo( message, 20 ) + '"';
        }
    }
}
