package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Matcher bound to one fixed client; it matches by equality and always returns that same client.
 */
public class CommitRef implements CommitMatcher {

	private final Client client;

	public CommitRef(Client client) {
		this.client = client;
	}

	@Override
	public boolean matches(@NotNull Client client1) {
		// Equality is null-safe, so a null stored client matches only null.
		return Objects.equals(client1, client);
	}

	@NotNull
	@Override
	public Client createClient() {
		return client;
	}

	@Override
	public String toString() {
		return client.toString();
	}

	public Client getClient() {
		return client;
	}
}
