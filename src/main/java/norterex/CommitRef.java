package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Matcher bound to one fixed client; it matches by equality and always returns that same client.
 */
public class CommitRef implements ClientMatcher {

	private final TextSource client;

	public CommitRef(TextSource client) {
		this.client = client;
	}

	@Override
	public boolean matches(@NotNull TextSource client1) {
		// Equality is null-safe, so a null stored client matches only null.
		return Objects.equals(client1, client);
	}

	@NotNull
	@Override
	public TextSource createClient() {
		return client;
	}

	@Override
	public String toString() {
		return client.toString();
	}

	public TextSource getClient() {
		return client;
	}
}
