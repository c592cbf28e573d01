/*
 * LinkResolver that never makes a link: createLink answers null for every url, and the private
 * constructor leaves INSTANCE as the one shared object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoLinkCreator2 implements LinkResolver
{
	public static final NoLinkCreator2 INSTANCE;

	private NoLinkCreator2()
	{

	}

	@Nullable
	@Override
	public String createLink(@NotNull String url)
	{
		return null;
	}

	static
	{
		INSTANCE = new NoLinkCreator2();
	}
}
