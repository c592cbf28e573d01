/*
 * The two working tree and index modes, each holding a display label.
 */
package norterex;

public enum WtIndexMode
{
    permanent( "permanent" ),
    ondemand( "on-demand" );

    private final String label;

    WtIndexMode( String label )
    {
        this.label = label;
    }
}
