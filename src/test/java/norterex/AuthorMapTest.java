package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.jgit.lib.PersonIdent;
import org.junit.jupiter.api.Test;

class AuthorMapTest {

	@Test
	void aliasesMatchIgnoringCaseAndUnknownOnesGoToTheFallback() {
		Date date = new Date(1_000_000_000_000L);
		List<AuthorEntry> entries = List.of(new AuthorEntry("jdoe", "John Doe", "john@example.com"),
				new AuthorEntry("", "Nobody", "nobody@example.com"));
		List<String> asked = new ArrayList<>();
		IdentityResolver fallback = (alias, defaultFullName, when) -> {
			asked.add(alias);
			return new PersonIdent(defaultFullName, "fallback@example.com", when, TimeZone.getTimeZone("GMT+2"));
		};

		// the ignoreCase flag does not matter
		PersonIdent mapped = new AuthorMap(entries, fallback, false).resolve("JDoe", "Default", date);
		assertEquals("John Doe", mapped.getName());
		assertEquals("john@example.com", mapped.getEmailAddress());
		assertEquals(date, mapped.getWhen());
		assertEquals(0, mapped.getTimeZoneOffset());
		assertEquals("Nobody", new AuthorMap(entries, fallback, true).resolve(null, "Default", date).getName());
		assertEquals(List.of(), asked);

		PersonIdent unknown = new AuthorMap(entries, fallback, true).resolve("other", "Default", date);
		assertEquals("Default", unknown.getName());
		assertEquals(List.of("other"), asked);
		assertNull(new AuthorMap(entries, null, true).resolve("other", "Default", date));
	}
}
