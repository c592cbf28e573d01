package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FixupFilter extends RebaseTodoEditor {

    final TextSource2 head;
    final boolean autoSquash;

    FixupFilter(long pid, ClientEnvironment repository, OutputLineSink output, TextSource2 head, boolean autoSquash) {
        super(pid, repository, output);
        this.head = head;
        this.autoSquash = autoSquash;
    }

    @Override
    @Nullable
    protected List editTodo(@NotNull List commands) {
        if (commands.isEmpty()) {
            LOG.error("Expected commits.");
            return null;
        } else if (!((FixupCommand) commands.get(0)).commit.equals(this.head)) {
            LOG.error("Expected commit " + this.head.getValue() + " as first commit");
            return null;
        } else {
            List items = new ArrayList(commands.size());
            Iterator iterator = commands.iterator();

            while (iterator.hasNext()) {
                FixupCommand command = (FixupCommand) iterator.next();
                // Every command must carry the pick flag; one without it rejects the whole list.
                if (!command.pick) {
                    LOG.error("Unexpected fixup command for commit " + command.commit.getValue());
                    return null;
                }

                // Only the first wrapped command is marked first. When autoSquash and the
                // propertyDefinition setting are both on, a CommitGroup for that same command
                // follows it directly; for example, commands A, B, C give [Item A (first), Group
                // A, Item B, Item C].
                boolean first = items.isEmpty();
                items.add(new FixupItem(this, command, first));
                if (first && this.autoSquash && propertyDefinition.getValue()) {
                    items.add(new CommitGroup(command));
                }
            }

            return items;
        }
    }
}
