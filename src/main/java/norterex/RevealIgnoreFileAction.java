/*
 * Context-menu action that passes the selected ignore file to the owning dialog's FileRevealer.
 */
package norterex;

import java.io.File;

class RevealIgnoreFileAction extends FileSelectionAction {
    final EditIgnoreFileDialog owner;

    RevealIgnoreFileAction(EditIgnoreFileDialog owner, String label, ItemSelectionModel model) {
        super(label, model);
        this.owner = owner;
    }

    @Override
    protected void handleFile(File file) {
        owner.revealSupport.reveal(file);
    }
}
