/*
 * Table column whose text is each user's name, which may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class UserNameColumn extends TextOrderedColumn {
	public UserNameColumn() {
		super("Name");
	}

	@Override
	public String computeText(@NotNull final Object user) {
		return ((User) user).getName();
	}
}
