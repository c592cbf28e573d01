/*
 * Suppression store that reports every non-null key as suppressed and ignores requests to change
 * suppression; forAnything pairs it with a match-everything pattern.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SuppressAllStore implements SuppressionStore {
    @Override
    public boolean isSuppressed(
            @NotNull String str,
            boolean z )
    {
        if ( str == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        // The flag argument has no effect on the answer.
        return true;
    }

    @Override
    public void setSuppressed(
            @NotNull String str,
            boolean z )
    {
        if ( str == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
    }
}
