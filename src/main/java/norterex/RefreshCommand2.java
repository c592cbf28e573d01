/*
 * Base for refresh commands that, after a command has run, refresh only the file models touched by
 * that command. buildFinisher compares the command's keys with the directories of each model's
 * tracked nodes and asks the repository refresher to refresh each model that matches. It then
 * passes the matched models, together with a key-to-target map over all models, to a post-command
 * refresh finisher.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class RefreshCommand2 extends RefreshOwner {
static final Logger2 LOG = LoggerFactory.getLogger( "norterex.command.refresh" );

    /**
     * The model argument is the only one not null-checked, so this may be null.
     */
    final FileModelListener state;
    private final ItemSource4 refs;
    final RepositoryRefresher refTracker;
    final Lifecycle options;

    protected RefreshCommand2(
            @NotNull CommandOutputManager manager,
            @NotNull EdtHolder callback,
            FileModelListener model,
            @NotNull TaskRunner3 runner,
            @NotNull ItemSource4 refs,
            @NotNull RepositoryRefresher refTracker,
            @NotNull Lifecycle options)
    {
        super( runner, callback, manager);
        if (manager == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (callback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (runner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (refs == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (refTracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        this.state = model;
        this.refs = refs;
        this.refTracker = refTracker;
        this.options = options;
    }

    @Override
    protected RefreshFinisher buildFinisher( Set set, CommandSource commandSource )
    {
        // The map covers the tracked targets of every model, not only the matched ones.
        final FileSet refMap = buildRefMap( refs.getItems() );

        // Refresh only the models that track at least one of the given keys
        List items = new ArrayList();
        for ( Object o : refs.getItems() )
        {
            FileModel model = (FileModel)o;
            Set keys = new HashSet();
            for ( Object o1 : model.getTrackedNodes() )
            {
                ActionTarget actionTarget = (ActionTarget)o1;
                // The commands' keys are repository directories.
                keys.add( actionTarget.getDirectory() );
            }
            // A model is skipped unless at least one of its tracked directories is among the given
            // keys. Example: with keys {r1}, a model tracking targets in r1 and r2 is refreshed,
            // while one tracking only r2 is not.
            if ( !CollectionUtils.containsAny( keys, set ) )
            {
                continue;
            }
            // Refresh is requested during the scan, before the finisher exists.
            refTracker.refresh( model );
            items.add( model );
        }
        return new PostCommandRefresh( this, refMap, items );
    }

    private static FileSet buildRefMap( List list )
    {
        FileSet refMap = FileSet.create();
        for ( Object o : list )
        {
            FileModel model = (FileModel)o;
            for ( Object o1 : new ArrayList<>( model.getTrackedNodes() ) )
            {
                ActionTarget actionTarget = (ActionTarget)o1;
                // A later target with the same key replaces an earlier one in the map.
                refMap.put( actionTarget.getKey(), actionTarget );
            }
        }
        return refMap;
    }
}
