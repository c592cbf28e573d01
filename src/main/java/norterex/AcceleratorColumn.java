/*
 * Table column whose cell text for each tool row is that tool's display name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AcceleratorColumn extends TextOrderedColumn
{
    final ToolsPreferencePage owner;

    AcceleratorColumn(ToolsPreferencePage owner, String header)
    {
        super(header);
        this.owner = owner;
    }

    public String acceleratorOf(@NotNull EditorSetting tool)
    {
        return tool.getDisplayName();
    }

    @Override
    public String computeText(@NotNull Object item)
    {
        // The untyped row is cast to EditorSetting, so any row of another type fails here with a
        // ClassCastException.
        return acceleratorOf((EditorSetting) item);
    }
}
