/*
 * Snapshot of the Mercurial patch queue state, read through four commands: qseries, qapplied,
 * qqueue --list --quiet and qqueue --active --quiet. Each command's output is read as a list of
 * names by readPatchNames. The active queue is set only when exactly one name comes back.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QueueState {
    private final List series;
    private final List applied;
    private final List queue;
    private final String active;

    public static QueueState readQueueState(@NotNull ChannelHandler channel) throws NorteRexException {
        try {
            List<String> series = readPatchNames(new HgCommand("qseries", channel));
            List<String> applied = readPatchNames(new HgCommand("qapplied", channel));
            HgCommand listCommand = new HgCommand("qqueue", channel);
            listCommand.addArg("--list");
            listCommand.addArg("--quiet");
            List<String> queues = readPatchNames(listCommand);
            HgCommand activeCommand = new HgCommand("qqueue", channel);
            activeCommand.addArg("--active");
            activeCommand.addArg("--quiet");
            List<String> activeNames = readPatchNames(activeCommand);
            // Zero names or several names both leave active as null.
            String active = activeNames.size() == 1 ? activeNames.get(0) : null;
            return new QueueState(series, applied, queues, active);
        } catch (IOException ex) {
            throw new NorteRexException(ex);
        }
    }

    private QueueState(List series, List applied, List queue, @Nullable String active) {
        this.series = series;
        this.applied = applied;
        this.queue = queue;
        this.active = active;
    }

    @NotNull
    public List getApplied() {
        // Returns a read-only view of the applied patches.
        return Collections.unmodifiableList(this.applied);
    }

    @NotNull
    public List getQueue() {
        // Unlike getApplied, this returns the stored list itself, so a caller's changes reach this
        // object.
        return this.queue;
    }

    @Nullable
    public String getActive() {
        return this.active;
    }

    @NotNull
    private static List readPatchNames(HgCommand command) throws IOException {
        return (List)command.query(reader -> {
            List names = new ArrayList();
            String line = reader.readWord();

            while(line != null) {
                String name = TextUtils.emptyToNull(line);
                if (name == null) {
                    break;
                }

                names.add(name);
                line = reader.readOptional();
            }

            return names;
        });
    }
}
