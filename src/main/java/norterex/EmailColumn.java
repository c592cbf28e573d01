package norterex;

import org.jetbrains.annotations.NotNull;

final class EmailColumn extends DelegatingComparator<User, String> {
	public EmailColumn() {
		super("Email");
	}

	@Override
	public String displayText(@NotNull final User user) {
		// Shows the email as stored.
		return user.getEmail();
	}
}
