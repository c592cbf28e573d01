/*
 * Command source that runs the owning ToolInvocation's tool. run first asks the owner to collect
 * parameters from the stored entries into the lookup map; only when that returns true does it
 * start the tool through the owner's executor, with the filled lookup, the owner's shell and
 * output handling wrapped from the sink's output mode. run returns null on either path.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GroupedToolTask implements CommandSource {

	final Set keys;
	final List entries;
	final Map lookup;
	final ToolInvocation owner;

	GroupedToolTask(ToolInvocation owner, Set set, List list, Map map) {
		this.owner = owner;
		keys = set;
		entries = list;
		lookup = map;
	}

	@Override
	@NotNull
	public Set getKeys() {
		// Returned as given at construction, so callers share the same set.
		Set keys = this.keys;
		if (keys == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return keys;
	}

	@Override
	@Nullable
	public EdtResult run(
		@NotNull Object object,
		@NotNull OutputLineSink sink,
		@NotNull PathChangeListener listener,
		@NotNull ProgressMonitor progress,
		@NotNull CancelToken context) throws NorteRexException {
		if (object == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (sink == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (progress == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (context == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else {
			// A false result skips the tool with no exception; the lookup map is the one held
			// since construction, shared with the owner's collectParameters call.
			if (owner.collectParameters(entries, lookup)) {
				owner.executor
					.runWithOutput(owner.tool, lookup,
						ProcessHandler.wrap(sink.getOutputMode()),
						owner.shell);
			}

			return null;
		}
	}
}
