/*
 * Watches path events for a change of tracking mode. When the mode differs from the last one seen,
 * it requests a full working tree rescan of each selected repository. The starting mode is
 * captured at construction, so the first event rescans only if the mode changed since then.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class TrackingModeChangeListener
    implements PathListener
{
    final TrackingSettings stateSource;
    final StashViewModel changedFiles;
    final ProjectRefreshManager refresher;
    private TrackingMode lastState;

    TrackingModeChangeListener( TrackingSettings stateSource, StashViewModel changedFiles,
                              ProjectRefreshManager refresher )
    {
        this.stateSource = stateSource;
        this.changedFiles = changedFiles;
        this.refresher = refresher;
        this.lastState = stateSource.getTrackingMode();
    }

    @Override
    public void event( @NotNull Set paths )
    {
        TrackingMode state = this.stateSource.getTrackingMode();
        // An event whose mode matches the last one seen is ignored, whatever paths it carries.
        if ( state == this.lastState ) {
            return;
        }

        // Updated before refreshing, so a repeated event with the same mode does not rescan again.
        this.lastState = state;

        for ( RepoModel repository : (Set<RepoModel>) changedFiles.getSelectedChanges() ) {
            refresher.refresh( repository,
                               // scan all working tree files
                               Collections.singleton( new ScanFilter( UnixPath.ROOT, DepthLevel.INFINITY ) ),
                               false, false, true, null );
        }
    }
}
