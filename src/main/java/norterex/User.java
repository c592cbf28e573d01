package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A person of the review database: email, name, an optional contact link, and the aliases by
 * which comments mention them (e.g. "@mike").
 */
public final class User {

	@NotNull
	private String email;
	@Nullable
	private String name;
	@Nullable
	private String contact;
	@NotNull
	private final List<String> aliases;

	/**
	 * @param contact a link to the person, or null
	 */
	@NotNull
	public static User create(@NotNull String email, @Nullable String name, @Nullable String contact, @NotNull Collection<String> aliases) {
		return new User(email, name, contact, aliases);
	}

	/**
	 * @return a user without email, name, contact and aliases, to be filled in
	 */
	@NotNull
	public static User empty() {
		return new User("", null, null, new ArrayList<>());
	}

	private User(@NotNull String email, @Nullable String name, @Nullable String contact, @NotNull Collection<String> aliases) {
		this.email = email;
		this.name = name;
		this.contact = contact;
		this.aliases = new ArrayList<>(aliases);
	}

	@NotNull
	public String getEmail() {
		return email;
	}

	public void setEmail(@NotNull String email) {
		this.email = email;
	}

	@Nullable
	public String getName() {
		return name;
	}

	public void setName(@Nullable String name) {
		this.name = name;
	}

	/**
	 * @return the link to the person, or null
	 */
	@Nullable
	public String getContact() {
		return contact;
	}

	public void setContact(@Nullable String contact) {
		this.contact = contact;
	}

	/**
	 * @return the aliases, in order; the list is the user's own, so changes to it change the user
	 */
	@NotNull
	public List<String> getAliases() {
		return aliases;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof User)) {
			return false;
		}
		final User other = (User) obj;
		return email.equals(other.email) && Objects.equals(name, other.name) && Objects.equals(contact, other.contact) && aliases.equals(other.aliases);
	}

	@Override
	public int hashCode() {
		return Objects.hash(email, name, contact, aliases);
	}

	@Override
	public String toString() {
		return name + " <" + email + "> " + aliases;
	}
}
