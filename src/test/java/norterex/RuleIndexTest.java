package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class RuleIndexTest {

	private static IgnoreRule rule(String pattern) {
		return new IgnoreRule(pattern, new Option[0], pattern);
	}

	@Test
	void candidatesAreUnanchoredRulesPlusThoseOfThePathInFileOrder() {
		RuleIndex index = new RuleIndex();
		IgnoreRule txt = rule("*.txt");
		IgnoreRule ab = rule("/a/b/");
		IgnoreRule log = rule("*.log");
		IgnoreRule ab2 = rule("a/b");
		IgnoreRule other = rule("c/d");
		index.addRule(txt);
		index.addEntry("# plain line");
		index.addRule(ab);
		index.addRule(log);
		index.addRule(ab2);
		index.addRule(other);

		// plain lines take an index position too
		assertEquals(2, ab.index);
		assertEquals(List.of(txt, log), index.candidates("x"));
		// "/a/b/" and "a/b" share a key
		assertEquals(List.of(txt, ab, log, ab2), index.candidates("/a/b"));
		assertEquals(List.of(txt, log, other), index.candidates("c/d/"));
		// the keyed rules are inserted into a copy
		assertEquals(List.of(txt, log), index.candidates("x"));
	}
}
