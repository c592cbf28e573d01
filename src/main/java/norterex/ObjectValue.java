package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree node that carries one value, e.g. the repository node a row of the repository tree
 * shows; the value can be swapped without replacing the node.
 */
public class ObjectValue extends TreeNode {

	@Nullable
	private Object value;

	public ObjectValue(@Nullable Object value) {
		this.value = value;
	}

	@Nullable
	public Object getValueOrNull() {
		return value;
	}

	/**
	 * The value, which must be set.
	 */
	@NotNull
	public Object requireValue() {
		return Assertions.checkNotNull(value);
	}

	public void setValue(@Nullable Object value) {
		this.value = value;
	}
}
