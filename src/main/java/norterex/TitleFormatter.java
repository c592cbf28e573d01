/*
 * A text column that shows each row by its VcsItem text. computeText casts the row object, so this
 * column may only receive VcsItem rows.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TitleFormatter extends TextOrderedColumn {

	TitleFormatter(final AuthenticationPreferencesPage owner, final String message) {

		super(message);

		this.owner = owner;
	}

	/**
	 * Formats a title for the given item
	 */
	public String formatTitle(@NotNull final VcsItem arg) {

		return arg.getText();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String computeText(@NotNull final Object arg) {

		return formatTitle((VcsItem) arg);
	}


	final AuthenticationPreferencesPage owner;
}
