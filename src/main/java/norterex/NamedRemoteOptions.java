/*
 * Holds a remote name and a create-upstream-remote flag, and moves both to and from a key-value
 * store. writeTo and readFrom use the same two keys, so an object that is written reads back with
 * the same values.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base for options with a remote name and a flag to create the upstream remote.
 */
public abstract class NamedRemoteOptions extends AbstractStyleProvider implements Configuration {

	private String name;
	private boolean createUpstreamRemote;

	protected NamedRemoteOptions(@NotNull AppContext2 context) {
		super(context);
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final void setName(String name) {
		this.name = name;
	}

	public final boolean isCreateUpstreamRemote() {
		return createUpstreamRemote;
	}

	public final void setCreateUpstreamRemote(boolean createUpstreamRemote) {
		this.createUpstreamRemote = createUpstreamRemote;
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) {
		writer.putString("name", name);
		writer.putBoolean("createUpstreamRemote", createUpstreamRemote);
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		// The current field values serve as the defaults, so a key missing from the reader leaves
		// that field as it was instead of clearing it.
		name = reader.getString("name", name);
		createUpstreamRemote = reader.getBoolean("createUpstreamRemote", createUpstreamRemote);
	}
}
