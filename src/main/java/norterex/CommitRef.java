/*
 * ClientMatcher that holds one fixed client: it matches a client only when Objects.equals finds it
 * equal to the stored one, and createClient hands back that same stored instance.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CommitRef implements ClientMatcher {

	private final TextSource2 client;

	public CommitRef(TextSource2 client) {
		this.client = client;
	}

	@Override
	public boolean matches(@NotNull TextSource2 client1) {
		return Objects.equals(client1, client);
	}

	@NotNull
	@Override
	public TextSource2 createClient() {
		return client;
	}

	@Override
	public String toString() {
		return client.toString();
	}

	public TextSource2 getClient() {
		return client;
	}
}
