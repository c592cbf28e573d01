package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * First-in, first-out queue of rename candidates still to be checked; it starts with the entries
 * of a map from old path to new path.
 */
public class RenameQueue {

    private final Deque<RenamePair> pairs = new ArrayDeque<>();

    public RenameQueue(@NotNull Map initial) {
        for (Object o : initial.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            add((String) entry.getKey(), (String) entry.getValue());
        }
    }

    public boolean isEmpty() {
        return pairs.isEmpty();
    }

    /**
     * Removes and returns the oldest candidate.
     */
    @NotNull
    public RenamePair next() {
        return pairs.removeFirst();
    }

    public void add(@NotNull String from, @NotNull String to) {
        pairs.addLast(new RenamePair(from, to));
    }
}
