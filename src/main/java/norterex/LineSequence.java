package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of a text in order, each as the {@link LineHash} it is compared by, as the line
 * reader splits a file for diffs and annotations.
 */
public final class LineSequence {

	private final List<LineHash> lines = new ArrayList<>();

	public LineSequence() {
	}

	public void add(@NotNull LineHash line) {
		lines.add(line);
	}

	public int size() {
		return lines.size();
	}

	@NotNull
	public LineHash getLine(int index) {
		return lines.get(index);
	}
}
