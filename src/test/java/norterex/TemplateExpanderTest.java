package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TemplateExpanderTest {

	@Test
	void keysAreReplacedAndAGroupWithAMissingKeyIsLeftOut() {
		Map<String, String> bob = Map.of("name", "Bob", "first", "Bob");
		assertEquals("Hello Bob!", TemplateExpander.expandTemplate("Hello {name}!", bob));
		assertEquals("Hello !", TemplateExpander.expandTemplate("Hello {name}!", null));
		assertEquals("seen by Bob.", TemplateExpander.expandTemplate("seen{ by {name}}.", bob));
		assertEquals("seen.", TemplateExpander.expandTemplate("seen{ by {name}}.", Map.of()));
		// one missing key drops its whole group
		assertEquals("[]", TemplateExpander.expandTemplate("[{{first} {last}}]", bob));
		// a stray '}' is text; text after a '{' that is never closed is dropped
		assertEquals("a}b", TemplateExpander.expandTemplate("a}b", bob));
		assertEquals("a ", TemplateExpander.expandTemplate("a {name", bob));
	}
}
