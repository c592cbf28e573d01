/*
 * Splits text into Tokens, pairing each token text with an offset.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Tokenizer {
	@NotNull
	Tokens tokenize(@NotNull String text);
}
