package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository listed by an XML-API hosting provider (Assembla, Beanstalk): its name, its owner
 * where the provider tells it, and its clone URL.
 */
public final class RemoteRepository implements ServerSelection {

	private final String name;
	private final String owner;
	private final RemoteLocation url;

	public RemoteRepository(@NotNull String name, @Nullable String owner, @NotNull String url) {
		this.name = name;
		this.owner = owner;
		this.url = RemoteLocation.parse(url);
	}

	@Override
	@NotNull
	public RemoteLocation getServer() {
		return url;
	}

	@Override
	@NotNull
	public String getLabel() {
		return name;
	}

	@Override
	public String toString() {
		return owner != null ? owner + '/' + name : name;
	}
}
