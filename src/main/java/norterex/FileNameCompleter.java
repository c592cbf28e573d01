/*
 * Offers file names, and optionally paths, from getCandidates as completions for the word before
 * the cursor. complete matches that word case-insensitively against each candidate and falls back
 * to all candidates when nothing matches. It then sorts plain names before paths, caps the count
 * using MaxEntriesOption, and picks one item to pre-select. findTokenStart decides where the word
 * begins.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public abstract class FileNameCompleter extends AbstractCompleter {
    private final static IntProperty maxEntriesOption = new MaxEntriesOption();

    protected abstract Set getCandidates();

    private final boolean withPaths;

    protected FileNameCompleter(boolean withPaths) {
        this.withPaths = withPaths;
    }

    @Override
    @Nullable
    protected BlockSplit complete(String prefix) {
        // Candidate paths lose their leading slash below, so "/src" and "src" match the same
        // entries.
        prefix = prefix.startsWith( "/" ) ? prefix.substring( 1 ) : prefix;

        final String prefixLower = prefix.toLowerCase();

        // Duplicates are dropped, so a name shared by files in two folders is offered once.
        List matches = new UniqueList();
        Set names = this.getCandidates();
        for ( UnixPath name : (Set<UnixPath>) names ) {
            final String path = PathUtils2.stripLeadingSlash(name.getPath());

            if ( withPaths && path.toLowerCase().startsWith( prefixLower ) ) {
                matches.add( path );
            }

            final String plainName = name.getName();
            if ( !plainName.toLowerCase().startsWith( prefixLower ) ) {
                continue;
            }

            matches.add( plainName );
        }

        // With no match, every name (plus every path if withPaths) is offered, so the result is
        // null only when getCandidates is empty.
        if ( matches.isEmpty() ) {
            for ( UnixPath name : (Set<UnixPath>) names ) {
                final String path = PathUtils2.stripLeadingSlash(name.getPath());
                if ( withPaths ) {
                    matches.add( path );
                }

                matches.add( name.getName() );
            }
        }

        // Place entries with paths last
        matches.sort( new ChainedComparator( new PlainNamesFirstComparator( this ), Comparisons.comparator ) );

        List completions = new ArrayList( matches.size() );
        FileNameItem selectedCompletion = null;

        // The counter is tested after each add: a limit of 0 lets two items through before the
        // loop stops.
        int entries = maxEntriesOption.getValue();
        for ( String match : (List<String>) matches ) {
            FileNameItem completion = new FileNameItem( this, match );
            completions.add( completion );

            // The first item, in sorted order, that TextUtils.matchesPrefixCase accepts for the
            // prefix becomes the pre-selected one; it stays null if none does.
            if ( selectedCompletion == null && TextUtils.matchesPrefixCase( prefix, match ) ) {
                selectedCompletion = completion;
            }

            if ( entries-- < 0 ) {
                break;
            }
        }

        return completions.size() > 0 ? new BlockSplit ( completions, selectedCompletion ) : null;
    }

    /**
     * Find the beginning of the word under the cursor
     * @param string The complete line as a string
     * @return Index of start of word
     */
    @Override
    protected int findTokenStart(String string) {
        // Scans back to the last space, '(', '[' or newline: "see (src/Foo" gives 5, and an empty
        // string gives 0.
        int b = string.length();
        while ( b > 0 && " ([\n".indexOf( string.charAt( b - 1 ) ) < 0 ) {
            b--;
        }
        return b;
    }
    
}
