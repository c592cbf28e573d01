/*
 * Table column whose text is each user's email address.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class EmailColumn extends TextOrderedColumn {
	public EmailColumn() {
		super("Email");
	}

	@Override
	public String computeText(@NotNull final Object user) {
		return ((User) user).getEmail();
	}
}
