package norterex;

import org.jetbrains.annotations.NotNull;

final class NameColumn2 extends DelegatingComparator {
	public NameColumn2() {
		super("Name");
	}

	@Override
	public String computeText(@NotNull final Object user) {
		// Shows the name as stored; it may be null.
		return ((User) user).getName();
	}
}
