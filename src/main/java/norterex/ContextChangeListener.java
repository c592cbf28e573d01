/*
 * Every path event, whatever paths it carries, is forwarded to the outgoing panel as a context
 * change.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ContextChangeListener
    implements PathListener
{
    final RepositoryView owner;

    ContextChangeListener( RepositoryView owner )
    {
        this.owner = owner;
    }

    @Override
    public void event( @NotNull Set paths )
    {
        owner.outgoingPanel.contextChanged();
    }
}
