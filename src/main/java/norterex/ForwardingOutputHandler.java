/*
 * Command output sink that hands each stderr chunk to appendOutput and then to the normal stderr
 * handling.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ForwardingOutputHandler extends CommandOutput {
    final CommandBase owner;

    ForwardingOutputHandler(CommandBase owner, CommandListener outputListener) {
        super(outputListener);
        this.owner = owner;
    }

    @Override
    public void printStderr(@NotNull String text) {
        this.appendOutput(text);
        super.printStderr(text);
    }
}
