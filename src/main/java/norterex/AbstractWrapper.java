package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A context action that works on a source object, such as the selection of a tree: it is enabled
 * while the subclass finds something to act on in the source, and performing it hands the source
 * to {@link #doCopy}.
 */
public abstract class AbstractWrapper extends ContextAction {

	protected AbstractWrapper(@NotNull Object source) {
		super(source);
	}

	/** Does the work on the source. */
	protected abstract void doCopy(@NotNull Object source);

	@Override
	protected final void performOn(@NotNull Object source) {
		doCopy(source);
	}
}
