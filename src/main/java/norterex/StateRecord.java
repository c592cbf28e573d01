/*
 * Immutable pair of a timestamp and a view state, both fixed at construction, with the state
 * declared not null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class StateRecord {

	private final long timestamp;
	private final ViewState state;

	public StateRecord(long timestamp, @NotNull ViewState state) {
		this.timestamp = timestamp;
		this.state = state;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	@NotNull
	public ViewState getState() {
		return this.state;
	}
}
