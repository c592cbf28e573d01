/*
 * Splits text into one token per UTF-16 char, each with its own index as its offset, so a
 * surrogate pair becomes two tokens. Empty text yields empty arrays. tokenize is final, so
 * subclasses cannot change this.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CharacterTokenizer implements Tokenizer {
	@Override
	@NotNull
	public final Tokens tokenize(@NotNull String text) {
		if(text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			String[] texts = new String[text.length()];
			int[] offsets = new int[text.length()];

			for(int i = 0; i < texts.length; ++i) {
				texts[i] = text.substring(i, i + 1);
				offsets[i] = i;
			}

			Tokens tokens = new Tokens(texts, offsets);
			if(tokens == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
			} else {
				return tokens;
			}
		}
	}
}
