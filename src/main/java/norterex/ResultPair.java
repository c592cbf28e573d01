/*
 * Immutable holder of a nullable Pathed head and a nullable NodeKey target. EMPTY is one shared
 * instance with both fields null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class ResultPair {

	public static final ResultPair EMPTY = new ResultPair(null, null);

	private final Pathed head;
	private final NodeKey target;


	public ResultPair(@Nullable final Pathed head, @Nullable final NodeKey target) {
		super();
		this.head = head;
		this.target = target;
	}


	@Nullable
	public Pathed getHead() {
		return head;
	}


	@Nullable
	public NodeKey getTarget() {
		return target;
	}
}
