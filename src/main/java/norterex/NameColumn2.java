package norterex;

import org.jetbrains.annotations.NotNull;

final class NameColumn2 extends DelegatingComparator<User, String> {
	public NameColumn2() {
		super("Name");
	}

	@Override
	public String displayText(@NotNull final User user) {
		// Shows the name as stored; it may be null.
		return user.getName();
	}
}
