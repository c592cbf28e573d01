/*
 * Context-menu action that copies the selected ignore file's absolute path to the clipboard.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

class CopyAbsolutePathAction extends FileSelectionAction {
    final EditIgnoreFileDialog owner;
    final Composite parentComposite;

    CopyAbsolutePathAction(EditIgnoreFileDialog owner, String label, ItemSelectionModel model, Composite composite) {
        super(label, model);
        this.owner = owner;
        this.parentComposite = composite;
    }

    @Override
    protected void handleFile(File file) {
        // The Display is taken from the composite given at construction, here the dialog's
        // outlined content composite.
        DpiUtil.copyToClipboard(file.getAbsolutePath(), parentComposite.getDisplay());
    }
}
