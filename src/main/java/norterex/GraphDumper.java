package norterex;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the layout of a commit graph as text, one line a row, to debug the lane layout.
 */
final class GraphDumper {

	private GraphDumper() {
	}

	/**
	 * One line a row: its name, its lane and the names of its parents, then, if asked, how many
	 * connectors pass the row.
	 */
	@NotNull
	static List<String> describe(@NotNull List rows, @NotNull ItemLookup lookup, @NotNull Function<Object, String> namer, boolean withConnectors) {
		List<String> lines = new ArrayList<>();
		for (GraphNodeHolder holder : (List<GraphNodeHolder>) rows) {
			GraphNode2 node = holder.getNode();
			Object commit = node.getCommit();
			StringBuilder line = new StringBuilder(namer.apply(commit));
			line.append(" lane ").append(node.getIndex()).append(" parents");
			for (Object parent : lookup.getParents(commit)) {
				line.append(' ').append(namer.apply(parent));
			}
			if (withConnectors) {
				line.append(" connectors ").append(node.getIncomingConnectors().size());
			}
			lines.add(line.toString());
		}
		return lines;
	}

	static void write(@NotNull List<String> lines, @NotNull PrintWriter out, boolean flush) {
		for (String line : lines) {
			out.println(line);
		}
		if (flush) {
			out.flush();
		}
	}
}
