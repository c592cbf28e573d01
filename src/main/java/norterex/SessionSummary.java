package norterex;

import java.lang.management.ManagementFactory;
import java.util.List;

/**
 * Describes the running session (system, Java runtime, memory) in a few lines, captured early so
 * that the out-of-memory dialog can show it without allocating much.
 */
public class SessionSummary {

	private final boolean debug;

	public SessionSummary(boolean debug) {
		this.debug = debug;
	}

	/**
	 * The info lines and the maximum heap; in debug mode also the JVM arguments.
	 */
	public String summarize() {
		List<String> lines = LogUtils.getInfoLines();
		lines.add("Maximum memory: " + (Runtime.getRuntime().maxMemory() / 1024 / 1024) + " MB");
		if (debug) {
			lines.add("JVM arguments: " + String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments()));
		}
		return String.join("\n", lines);
	}
}
