/*
 * Base for factories that change a definition and then hand it to the next factory in the chain,
 * which subclasses reach by calling super.create.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class WrappingFactory implements MatcherFactory {
	private final MatcherFactory delegate;

	protected WrappingFactory(@NotNull final MatcherFactory delegate) {
		this.delegate = delegate;
	}

	@NotNull @Override
	public TextMatcher create(@NotNull final String definition) {
		return delegate.create(definition);
	}
}
