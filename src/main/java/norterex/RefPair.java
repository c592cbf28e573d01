/*
 * Holds two text sources and an optional path, exposing only the first through a getter.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class RefPair
{
	private final TextSource2 first;
	private final TextSource2 second;
	private final SourcedPath extra;

	public RefPair(TextSource2 first,TextSource2 second,@Nullable SourcedPath extra)
	{
		this.first=first;
		this.second=second;
		this.extra=extra;
	}

	public TextSource2 getFirst()
	{
		return first;
	}
}
