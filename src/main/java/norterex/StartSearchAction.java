/*
 * Start Search button of the dialog, enabled only when a path is entered and no search is running.
 * Executing it checks that the path is a directory, clears the dialog's detail text and shows a
 * progress dialog running RepositorySearchTask; a non-directory raises a UserException that is
 * displayed against the path field.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class StartSearchAction extends UiAction {
    @NotNull
    final RepositorySearchDialog owner;

    StartSearchAction(@NotNull RepositorySearchDialog owner, String text) {
        super(text);
        this.owner = owner;
    }

    @Override
    protected boolean canEnable() {
        return owner.pathChooser.getFile() != null && !owner.searcher.isSearching();
    }

    @Override
    protected void executeAction() {
        DialogParent shell = owner.getOwner();

        try {
            File file = owner.pathChooser.getFile();
            if (file == null) {
                return;
            }

            if ( !file.isDirectory() ) {
                throw new UserException(owner.pathChooser.getField(), "Please specify the directory where to search for repositories.", "The specified repository will be scanned recursively.");
            }

            owner.setDetail( (String) null );
            ProgressDialog.showTask(new RepositorySearchTask(this, file), owner.runner, "Searching Repositories", true, false, shell);
        } catch ( UserException exception ) {
            ExceptionDisplay.show(exception, shell);
        }
    }
}
