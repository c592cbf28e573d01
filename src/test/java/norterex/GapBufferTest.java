package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GapBufferTest {

	@Test
	void editsAtSeveralPlacesKeepTheText() {
		GapBuffer buffer = new GapBuffer(8, 2, 3);
		buffer.setText("hello world");
		buffer.replace(0, 5, "goodbye");
		buffer.replace(buffer.length(), 0, "!");
		buffer.replace(8, 5, "there");
		assertEquals("goodbye there!", buffer.substring(0, buffer.length()));
		assertEquals("there", buffer.substring(8, 5));
	}
}
