/*
 * Holds the regular expressions that recognize known lines in a command's error output, some of
 * them flagged, together with a suppression store and a name used to build error keys. Static
 * factories build the set for each kind of command. Merge and checkout start from the two fetch
 * patterns; pull adds four branch-state patterns plus the merge group; push starts with two
 * flagged patterns and can add the checkout group. handleResult calls match on each error line and
 * combines the hit with getOutputKey into a key.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OutputPatterns {
    private final String name;
    private final SuppressionStore handler;
    /**
     * Every compiled pattern, flagged or not; match searches only this set.
     */
    private final Set patterns;
    /**
     * Subset of patterns whose hit is reported as flagged; addFlagged puts a pattern into both
     * sets.
     */
    private final Set flaggedPatterns;

    /**
     * This factory has no null checks of its own; forFetch rejects a null name or store. The
     * result holds the two fetch patterns, the three flagged merge patterns and the unflagged
     * checkout pattern, six in all.
     */
    public static OutputPatterns forCheckout( String str, SuppressionStore store )
    {
        OutputPatterns patterns = forFetch( str, store );
        addCheckoutPatterns( patterns );
        return patterns;
    }

    public static OutputPatterns forMerge(
            @NotNull String name,
            @NotNull SuppressionStore handler )
    {
        if ( name == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        if ( handler == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
        }
        OutputPatterns patterns = forFetch( name, handler );
        addMergePatterns( patterns );
        return patterns;
    }

    /**
     * With checkout true, the set holds the two flagged push patterns, the three flagged merge
     * patterns and the unflagged checkout pattern. With false, it holds only the two push
     * patterns.
     */
    public static OutputPatterns forPush(
            @NotNull
                    String name,
            @NotNull
                    SuppressionStore handler,
            boolean checkout )
    {
        if ( name == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        if ( handler == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
        }
        OutputPatterns patterns = new OutputPatterns( name, handler );
        patterns.addFlagged( "failed to push some refs to '.+'" );
        patterns.addFlagged( "'.+' rejected \\(non-fast-forward\\)" );
        if ( checkout )
        {
            addCheckoutPatterns( patterns );
        }
        return patterns;
    }

    public static OutputPatterns forFetch(
            @NotNull
                    String name,
            @NotNull
                    SuppressionStore handler )
    {
        if ( name == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        if ( handler == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
        }
        OutputPatterns patterns = new OutputPatterns( name, handler );
        patterns.compile( "refname '.*' is ambiguous\\." );
        patterns.compile( "(LF|CR|CRLF) will be replaced by (LF|CR|CRLF) in .*\\." );
        return patterns;
    }

    public static OutputPatterns forPull(
            @NotNull
                    String name,
            @NotNull
                    SuppressionStore handler )
    {
        if ( name == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        if ( handler == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
        }
        OutputPatterns patterns = new OutputPatterns( name, handler );
        patterns.compile( "Branches '.+' and '.+' have diverged\\." );
        patterns.compile( "And local branch '.+' is ahead of '.+'\\." );
        patterns.compile( "And local branch '.+' is behind of '.+'\\." );
        patterns.compile( "And branch '.+' may be fast-forwarded\\." );
        addMergePatterns( patterns );
        return patterns;
    }

    /**
     * The single pattern matches every line and the store reports every key as suppressed, so
     * handleResult treats all of its keys as suppressed.
     */
    public static OutputPatterns forAnything()
    {
        OutputPatterns patterns = new OutputPatterns( "", new SuppressAllStore() );
        patterns.compile( ".*" );
        return patterns;
    }

    private OutputPatterns(
            @NotNull String name,
            @NotNull SuppressionStore handler )
    {
        if ( name == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        if ( handler == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
        }
        this.patterns = new HashSet();
        this.flaggedPatterns = new HashSet();
        this.name = name;
        this.handler = handler;
    }

    @NotNull
    public String getOutputKey()
    {
        // For the name push the key is output.push, to which handleResult appends a dot and the
        // pattern text.
        String key = "output." + name;
        if ( key == null )
        {
            throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
        }
        return key;
    }

    @NotNull
    public SuppressionStore getHandler()
    {
        SuppressionStore handler = this.handler;
        if ( handler == null )
        {
            throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
        }
        return handler;
    }

    /**
     * The first pattern that matches the whole line wins, and its text is returned with whether it
     * is flagged. The sets are hash sets, so when several patterns match, which one wins is not
     * fixed. Example: LF will be replaced by CRLF in a.txt. matches an unflagged fetch pattern.
     * Null means no pattern matched.
     */
    @Nullable
    public BlockSplit match( String line )
    {
        for ( Object o : patterns )
        {
            Pattern pattern = (Pattern)o;
            if ( pattern.matcher( line ).matches() )
            {
                return new BlockSplit( pattern.pattern(), flaggedPatterns.contains( pattern ) );
            }
        }
        return null;
    }

    /**
     * Returns the compiled pattern so that addFlagged can also mark it.
     */
    private Pattern compile( String regex )
    {
        Pattern pattern = Pattern.compile( regex );
        patterns.add( pattern );
        return pattern;
    }

    private void addFlagged( String regex )
    {
        flaggedPatterns.add( compile( regex ) );
    }

    /**
     * The checkout group includes the merge group, so any set built with it also gets the three
     * flagged merge patterns.
     */
    private static void addCheckoutPatterns( OutputPatterns patterns )
    {
        addMergePatterns( patterns );
        patterns.compile( "Your local changes to the following files would be overwritten by checkout\\:" );
    }

    private static void addMergePatterns( OutputPatterns patterns )
    {
        patterns.addFlagged( "could not apply .*" );
        patterns.addFlagged( "Cherry-picking failed because of conflicts\\." );
        patterns.addFlagged( "Failed to merge in the changes\\." );
    }
}
