/*
 * Filter adapter for the repository table that matches rows by their ServerSelection label. It
 * uses the contains factory wrapped in CaseInsensitiveFactory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryTableAdapter extends DefaultMatcher {

	final RepositoryPage page;

	RepositoryTableAdapter(RepositoryPage page, boolean multiValued) {
		super(multiValued);
		this.page = page;
	}

	@Override
	@NotNull
	protected MatcherFactory getFactory() {
		// A new factory is built on each call.
		CaseInsensitiveFactory factory = new CaseInsensitiveFactory(ContainsMatcherFactory.containsFactory);
		if (factory == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return factory;
		}
	}

	@Nullable
	protected String getServerLabel(@NotNull ServerSelection selection) {
		if (selection == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			return selection.getLabel();
		}
	}

	@Override
	@Nullable
	protected String extractText(@NotNull Object o) {
		if (o == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			// Every row must be a ServerSelection, otherwise the cast throws ClassCastException.
			return this.getServerLabel((ServerSelection) o);
		}
	}
}
