package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CamelCaseMatcherTest {

	private static boolean matches(String pattern, String text) {
		return new CamelCaseMatcher(null, pattern).doesMatch(text);
	}

	@Test
	void humpsMaySkipLowerCaseTextButNotAnUpperCaseLetter() {
		// the result is the text index after the last matched pattern character
		assertEquals(4, CamelCaseFactory.indexOfCamelCase("FB", "FooBar", 0));
		assertEquals(5, CamelCaseFactory.indexOfCamelCase("FoBa", "FooBar", 0));
		assertEquals(5, CamelCaseFactory.indexOfCamelCase("FB", "xFooBar", 1));
		// the first hump must match right at the start
		assertEquals(-1, CamelCaseFactory.indexOfCamelCase("B", "fooBar", 0));
		// skipping over the upper-case "B" is not allowed
		assertEquals(-1, CamelCaseFactory.indexOfCamelCase("FC", "FooBarCar", 0));
		// upper-case pattern letters match exactly, lower-case ones match either case
		assertEquals(-1, CamelCaseFactory.indexOfCamelCase("FB", "Foobar", 0));
		assertEquals(4, CamelCaseFactory.indexOfCamelCase("fB", "FooBar", 0));
	}

	@Test
	void theMatcherCombinesHumpsWithGlobWildcards() {
		assertTrue(matches("FB*", "FooBar"));
		assertTrue(matches("*FB*", "MyFooBar"));
		assertFalse(matches("*FB*", "MyFoo"));
		// a hump found after a star still may not skip an upper-case letter
		assertFalse(matches("*FC*", "MyFooBarCar"));
		// the pattern must still cover the whole text
		assertFalse(matches("FB", "FooBar"));
	}
}
