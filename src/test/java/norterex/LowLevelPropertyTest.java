package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LowLevelPropertyTest {

	@AfterEach
	void clear() {
		System.clearProperty("miratra.window.forceActive");
		System.clearProperty("miratra.forceActive.window");
		System.clearProperty("miratra.changes.compact.contextLineCount");
	}

	@Test
	void booleanReadsKeyThenAlternateThenDefault() {
		ForceActiveProperty property = new ForceActiveProperty();
		assertFalse(property.getValue());
		System.setProperty("miratra.forceActive.window", "true");
		assertTrue(property.getValue());
		System.setProperty("miratra.window.forceActive", "false");
		assertFalse(property.getValue());
	}

	@Test
	void intKeepsWithinItsRange() {
		ContextLineCountProp property = new ContextLineCountProp();
		assertEquals(3, property.getValue());
		System.setProperty("miratra.changes.compact.contextLineCount", "500");
		assertEquals(100, property.getValue());
		System.setProperty("miratra.changes.compact.contextLineCount", "7");
		assertEquals(7, property.getValue());
		System.setProperty("miratra.changes.compact.contextLineCount", "x");
		assertEquals(3, property.getValue());
	}
}
