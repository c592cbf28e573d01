/*
 * Shows the Blame error dialog when no repository root is found above a file. The message names
 * the file taken from the owning BlameAction and adds AppLocations.getSecondaryPath. It runs on
 * the event thread through runInEdt.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NoRepositoryReporter
    implements EdtResult
{
    final BlameAction owner;

    NoRepositoryReporter( BlameAction owner )
    {
        this.owner = owner;
    }

    @Override
    public void runInEdt( @NotNull DialogParent dialogParent )
    {
        Dialogs.showErrorAsync( "Blame", "Could not find the repository root.",
                                "The repository root could neither be found in\n\n"
                                    + PathUtils.getNonBreakingName( owner.file )
                                    + "\n\nnor in its parent directories. Maybe the directory has been removed outside "
                                    + AppLocations.getSecondaryPath() + "?",
                                false, dialogParent );
    }
}
