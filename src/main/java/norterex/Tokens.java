/*
 * Holds two parallel arrays of token texts and their offsets, which must be the same length. The
 * arrays are stored and returned as given.
 */
package norterex;

public final class Tokens {
	private final String[] texts;
	private final int[] offsets;

	public Tokens(String[] texts, int[] offsets) {
		Assertions.check(texts.length == offsets.length);
		this.texts = texts;
		this.offsets = offsets;
	}

	public String[] getTexts() {
		return this.texts;
	}

	public int[] getOffsets() {
		return this.offsets;
	}
}
