/*
 * Action that loads tools from an XML file the user picks and puts them in the page's table. The
 * file chooser only accepts files that exist. Loaded tools are filtered against the current list
 * and the registry's variables before they become the table rows. Read errors and format errors
 * are both logged and shown as warnings, but with different detail text.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;

class ImportAction extends UiAction
{
    final ToolsPreferencePage owner;

    ImportAction(ToolsPreferencePage owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    protected void executeAction()
    {
        String title = "Import Tools";

        FileExistenceValidator filter = new FileExistenceValidator("Import Tools");
        FileChooser.open(new ValuePair("XML-files", "*.xml"), filter, title)
            .chooseFile(null, this.owner.parent, given ->
        {
            File file = (File) given;
            try
            {
                // Needs setToolList to have run first, because it reads toolRegistry.
                List filtered = ToolRegistry.filterTools(ToolRegistry.loadTools(file), this.owner.getList(), this.owner.toolRegistry.getVariables());
                this.owner.table.setRows(filtered);
            }
            catch (IOException exception)
            {
                ToolsPreferencePage.log.error(exception);
                MessageDialog.showWarning("Import Tools", "Failed to read " + PathPrefixMap.toDisplayPath(file) + ".", "Details: " + exception.getMessage(), false, owner.parent)
                    .show(OptionHandler.DUMMY);
            }
            catch (SettingsFormatException | DataException exception)
            {
                // For format errors the exception text is hidden, and the dialog gives a generic
                // unsupported-format hint instead.
                ToolsPreferencePage.log.error(exception);
                MessageDialog.showWarning("Import Tools", "Failed to read " + PathPrefixMap.toDisplayPath(file) + ".", "The selected file seems to have an unsupported file format.", false, owner.parent)
                    .show(OptionHandler.DUMMY);
            }
        });
    }
}
