package norterex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The users of the review database, by which comments mention people ("@alias"). They are stored
 * in the file "users" at the root of the database ref, one block of "key: value" lines a user
 * (email, name, contact, aliases), the blocks separated by an empty line.
 */
public final class UserDirectory {

	private static final UnixPath usersPath = UnixPath.fromString("users");
	/**
	 * An alias as GitHub-flavoured markdown recognizes a user mention: letters, digits and single
	 * hyphens between them.
	 */
	private static final String ALIAS = "[A-Za-z0-9](?:[A-Za-z0-9]|-(?=[A-Za-z0-9]))*";
	private static final Pattern MENTION = Pattern.compile("(?<![A-Za-z0-9])@(" + ALIAS + ")");

	@NotNull
	private final List<User> users;

	private UserDirectory(@NotNull List<User> users) {
		this.users = users;
	}

	@NotNull
	public static UserDirectory of(@NotNull List<User> users) {
		return new UserDirectory(new ArrayList<>(users));
	}

	/**
	 * Reads the users stored in the database; a database without users gives an empty directory.
	 */
	@NotNull
	@SneakyThrows
	public static UserDirectory of(@NotNull ReviewDatabase database) {
		final byte[] content = database.readFile(usersPath);
		final List<User> users = new ArrayList<>();
		if (content == null) {
			return new UserDirectory(users);
		}

		Map<String, String> fields = new TreeMap<>();
		for (final String line : new String(content, StandardCharsets.UTF_8).split("\n", -1)) {
			if (line.isEmpty()) {
				addUser(fields, users);
				fields = new TreeMap<>();
				continue;
			}
			final int separator = line.indexOf(": ");
			if (separator != -1) {
				fields.put(line.substring(0, separator), ManifestFile.unescape(line.substring(separator + 2)));
			}
		}
		addUser(fields, users);
		return new UserDirectory(users);
	}

	/**
	 * Writes the users of the directory into the database, replacing those stored there.
	 */
	public static void syncUsers(@NotNull UserDirectory directory, @NotNull ReviewDatabase database, @NotNull ProgressMonitor monitor) throws NorteRexException {
		monitor.setProgress(0, 1);
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		for (final User user : directory.users) {
			writeField("email", user.getEmail(), stream);
			writeField("name", user.getName(), stream);
			writeField("contact", user.getContact(), stream);
			writeField("aliases", String.join(",", user.getAliases()), stream);
			stream.writeBytes("\n".getBytes(StandardCharsets.UTF_8));
		}
		database.writeFile(usersPath, stream.toByteArray(), "Update users");
		monitor.setProgress(1, 1);
	}

	public static boolean isValidAlias(@NotNull String alias) {
		return alias.matches(ALIAS);
	}

	@NotNull
	public List<User> getUsers() {
		return Collections.unmodifiableList(users);
	}

	/**
	 * @return the user with the given alias, or null
	 */
	@Nullable
	public User findUser(@NotNull String alias) {
		for (final User user : users) {
			if (user.getAliases().contains(alias)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * @return the known users the text mentions as "@alias", each once, in the order of mention
	 */
	@NotNull
	public List<User> findUsers(@NotNull String text) {
		final Set<User> result = new LinkedHashSet<>();
		final Matcher matcher = MENTION.matcher(text);
		while (matcher.find()) {
			final User user = findUser(matcher.group(1));
			if (user != null) {
				result.add(user);
			}
		}
		return new ArrayList<>(result);
	}

	private static void addUser(@NotNull Map<String, String> fields, @NotNull List<User> users) {
		final String email = fields.get("email");
		if (email == null) {
			return;
		}
		final String aliases = fields.get("aliases");
		users.add(User.create(email, fields.get("name"), fields.get("contact"),
				aliases == null || aliases.isEmpty() ? Collections.emptyList() : List.of(aliases.split(","))));
	}

	private static void writeField(@NotNull String key, @Nullable String value, @NotNull ByteArrayOutputStream stream) {
		if (value != null) {
			stream.writeBytes((key + ": " + ManifestFile.escape(value) + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}
}
