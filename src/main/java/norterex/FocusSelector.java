/*
 * Offers file and directory completions for a text field, based on the text before the caret. With
 * no executor set, processKey completes at once. Otherwise it queues a CompletionTask and records
 * it in pendingTask, so results from older tasks are dropped. completePath splits the prefix at
 * its last slash, resolves the directory, then filters and sorts its children and sends a
 * CompletionSnapshot, or flushes when nothing applies.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FocusSelector extends TextKeyHandler {

    /**
     * Shared by every instance; while it is null, completion runs on the calling thread.
     */
    private static TaskContext executor;

    private final PathConverter pathResolver;
    private final boolean hideFiles;
    private File baseDirectory;
    /**
     * Holds the newest queued task; tasks and callbacks check against it by identity to detect
     * that they are stale.
     */
    transient Runnable pendingTask;

    public static void setExecutor(TaskContext exec) {
        executor = exec;
    }

    public FocusSelector(@NotNull PathConverter pathResolver, boolean hideFiles) {
        this.pathResolver = pathResolver;
        this.hideFiles = hideFiles;
    }

    @Override
    protected void processKey(@NotNull CaretState caretState, @NotNull Control control,
                              @NotNull FlushingConsumer callback) {
        if (executor == null) {
            completePath(caretState, callback);
        } else {
            CompletionTask task = new CompletionTask(this, caretState, callback, control);
            pendingTask = task;
            executor.execute(task);
        }
    }

    @Override
    protected boolean acceptsChar(final char c) {
        // Rejects control characters such as tab or newline, which fall below space.
        return c >= ' ';
    }

    @Override
    protected boolean acceptsText(@NotNull String text) {
        return text.endsWith("/") || text.endsWith("\\");
    }

    public final void setBaseDirectory(File path) {
        baseDirectory = path;
    }

    protected boolean acceptFile(final File file) {
        return true;
    }

    void completePath(@NotNull CaretState caretState, @NotNull FlushingConsumer consumer) {
        String text = caretState.prefix;
        int caret = caretState.offset;
        String sourceLine = null;
        // Either separator counts; for "src/ma", lastSlash is 3, so the directory text is "src/"
        // and the filter is "ma".
        int lastSlash = Math.max(text.lastIndexOf(File.separatorChar), text.lastIndexOf('/'));
        File directory;
        if (lastSlash >= 0) {
            String pathStr = text.substring(0, lastSlash + 1);
            directory = new File(pathStr);

            // Relative text is tried through pathResolver first, then against baseDirectory;
            // sourceLine keeps the typed text so that entries are inserted relative rather than
            // absolute.
            if (!directory.isAbsolute()) {
                sourceLine = pathStr;
                directory = pathResolver.toFile(pathStr);
                if (!directory.isAbsolute()) {
                    if (baseDirectory == null) {
                        consumer.flush();
                        return;
                    }
                    directory = new File(baseDirectory, sourceLine);
                }
            }
            // With offset 10 and "src/ma", the caret becomes 13.
            caret += lastSlash;
        } else {
            if (baseDirectory == null) {
                consumer.flush();
                return;
            }
            directory = baseDirectory;
        }

        List<File> fileList = FileUtils2.listChildren(directory);
        // When lastSlash is -1, the whole text stays as the filter.
        text = text.substring(lastSlash + 1);
        String filterLow = text.toLowerCase();
        filterByPrefix(filterLow, fileList);

        // A single match that already equals the typed name, ignoring case, offers nothing new.
        if (fileList.size() == 1 && fileList.iterator().next().getName().equalsIgnoreCase(filterLow)) {
            consumer.flush();
            return;
        }
        if (fileList.isEmpty()) {
            consumer.flush();
            return;
        }
        List<CompletionEntry> itemList = new ArrayList<>(fileList.size());
        for (File entry : fileList) {
            // shouldSkip flags hidden files, and plain files when hideFiles is set; these stay in
            // the list but only change how they are sorted and coloured.
            itemList.add(createEntry(entry, isNavigable(entry), shouldSkip(entry), sourceLine));
        }
        sortEntries(itemList);
        CompletionEntry selected = null;
        for (CompletionEntry item : itemList) {
            if (TextUtils.matchesPrefixCase(text, item.name)) {
                selected = item;
                break;
            }
        }
        consumer.consume(new CompletionSnapshot(itemList, selected, caret, caretState.lineStart, caretState.offset));
    }

    private CompletionEntry createEntry(File file, boolean directory, boolean hidden,
                                         @Nullable String sourceLine) {
        String name = file.getName();
        char separator = File.separatorChar;
        String path = file.getAbsolutePath();
        // Typed relative paths keep the user's text and use '/' as separator; otherwise the entry
        // uses the absolute path and the platform separator.
        if (sourceLine != null) {
            path = sourceLine + name;
            separator = '/';
        }
        // For example, "src/" plus directory "lib" becomes "src/lib/".
        if (directory && acceptFile(file)) {
            path = path + separator;
        }
        return new CompletionEntry(directory, hidden, path, name);
    }

    private void sortEntries(List<CompletionEntry> selected) {
        // Orders by hidden flag, then by directory flag, then by name in natural order; the hidden
        // comparison is negated, so it runs opposite to the directory one.
        selected.sort((child1, child2) -> {
            if (child1.hidden != child2.hidden) {
                return -Comparisons.compareBooleans(child1.hidden, child2.hidden);
            }
            if (child1.directory != child2.directory) {
                return Comparisons.compareBooleans(child1.directory, child2.directory);
            }
            return Comparisons.compareNaturally(child1.name, child2.name);
        });
    }

    private void filterByPrefix(String prefix, Collection<File> files) {
        files.removeIf(file -> !matchesPrefix(file, prefix));
    }

    private boolean matchesPrefix(final File file, final String prefix) {
        // An empty prefix matches every file.
        if (prefix.length() > 0) {
            if (!file.getName().toLowerCase().startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    private boolean shouldSkip(final File file) {
        if (file.isHidden()) {
            return true;
        }
        return hideFiles && file.isFile();
    }

    private static boolean isNavigable(final File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        // On macOS, a name with ".app" after its first character, such as "Mail.app", is treated
        // like a directory.
        return Platform2.isMac() && name.lastIndexOf(".app") > 0;
    }

}
