/*
 * Table column showing a user's aliases as one comma-joined string; the user editor reuses the
 * same join to fill its aliases field.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

final class AliasesColumn extends TextOrderedColumn {
	public static String joinAliases(final User user) {
		final StringBuilder sb = new StringBuilder();
		final Iterator<String> itr = user.getAliases().iterator();
		while (itr.hasNext()) {
			final String name = itr.next();
			sb.append(name);
			// The separator goes only between aliases, so [bob, al] gives "bob, al" and an empty
			// list gives an empty string.
			if (itr.hasNext()) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	public AliasesColumn() {
		super("Aliases");
	}

	@Override
	public String computeText(@NotNull final Object user) {
		return joinAliases((User) user);
	}
}
