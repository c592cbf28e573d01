/*
 * Fixed English labels, prompts and help text for the tools preference page and its editor. The
 * only composed label joins the command and arguments labels from ToolMessages with " + ".
 */
package norterex;

public final class ToolStrings
{
    public static String getNameLabel()
    {
        return "Name";
    }

    public static String getAppliesToLabel()
    {
        return "Applies To";
    }

    public static String getShortcutLabel()
    {
        // Built from ToolMessages at each call instead of being a fixed string.
        return ToolMessages.getCommandLabel() + " + " + ToolMessages.getArgumentsLabel();
    }

    public static String getAcceleratorLabel()
    {
        return "Accelerator";
    }

    public static String getHelpText()
    {
        // Shown as the wrapped help label above the tools table.
        return "Define external tools which will show up in the Tools menu. Those marked with a leading * in front of the name can be used by the Open command.";
    }

    public static String getNamePrompt()
    {
        return "Please enter the name for this command.";
    }

    public static String getPatternPrompt()
    {
        return "Please enter the file pattern defining for which files this command should be available. Use '*' to match all files.";
    }

    public static String getToolsTitle()
    {
        return "Tools";
    }

    public static String getWildcardHelp()
    {
        return "Valid wildcards are ?\u00a0(one arbitrary character) and *\u00a0(any number of arbitrary characters). Separate multiple patterns by comma. Example:\u00a0*.txt,\u00a0*.html";
    }
}
