/*
 * Action that writes the selected tool rows to an XML file the user picks. It is enabled only
 * while the source selection holds at least one row. Running it opens a save chooser for XML files
 * and passes the rows to ToolRegistry.save. A write failure is logged and shown as a warning
 * dialog over the page's parent.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ExportAction extends RowSelectionFilter
{
    final ToolsPreferencePage owner;

    ExportAction(ToolsPreferencePage owner, RowSelectionModel source)
    {
        super(source);
        this.owner = owner;
        setName(DialogStrings.appendEllipsis("Export"));
        // Computes the enabled state as soon as the action is built, using the checkActive rule
        // below.
        refreshEnabled();
    }

    @Override
    protected boolean checkActive(@NotNull RowSelectionModel source)
    {
        return super.checkActive(source) && source.getSelectionCount() > 0;
    }

    protected void exportTools(@NotNull RowSelectionModel source)
    {
        List items = source.getItems();
        // An empty item list returns before any chooser opens.
        if (items.isEmpty())
        {
            return;
        }

        String title = "Export Tools";

        FileChooser.save(new ValuePair("XML-files", "*.xml"), TargetFileCreator.create(title), title)
            .chooseFile(null, this.owner.parent, given ->
        {
            File file = (File) given;

            try
            {
                // Runs in the chooser callback, so the items captured before the dialog are the
                // ones written.
                ToolRegistry.save(items, file);
            }
            catch (IOException exception)
            {
                ToolsPreferencePage.log.error(exception);
                MessageDialog.showWarning("Export Tools", "Failed to write " + PathPrefixMap.toDisplayPath(file) + ".", "Details: " + exception.getMessage(), false, owner.parent)
                    .show(OptionHandler.DUMMY);
            }
        });
    }

    @Override
    protected void performOn(@NotNull Object source)
    {
        exportTools((RowSelectionModel) source);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object source)
    {
        // Applicability uses the same rule as enablement: active and at least one selected row.
        return checkActive((RowSelectionModel) source);
    }
}
