/*
 * Table column whose cell text for each tool row is the text of that tool's keystroke.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ShortcutColumn extends TextOrderedColumn
{
    final ToolsPreferencePage owner;

    ShortcutColumn(ToolsPreferencePage owner, String header)
    {
        super(header);
        this.owner = owner;
    }

    public String shortcutOf(@NotNull EditorSetting tool)
    {
        Accelerator keystroke = tool.getKeystroke();

        // A tool without a keystroke gives null cell text, not an empty string.
        return keystroke != null ? keystroke.getText() : null;
    }

    @Override
    public String computeText(@NotNull Object item)
    {
        return shortcutOf((EditorSetting)item);
    }
}
