/*
 * Filters the output of another tokenizer, keeping only tokens that TextUtils.isNullOrBlank
 * rejects as null or blank. Each kept token keeps the offset the inner tokenizer gave it, so texts
 * and offsets stay paired by index. The inner tokenizer does all the splitting.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BlankTokenFilter implements Tokenizer {
	private final Tokenizer inner;

	public BlankTokenFilter(Tokenizer inner) {
		this.inner = inner;
	}

	@Override
	@NotNull
	public Tokens tokenize(@NotNull String text) {
		if(text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			Tokens original = this.inner.tokenize(text);
			String[] originalTexts = original.getTexts();
			int[] originalOffsets = original.getOffsets();
			List resultTexts = new ArrayList();
			// Sized to the inner token count, which is the most tokens that can survive the
			// filter.
			IntList resultOffsets = new IntList(originalTexts.length);

			for(int i = 0; i < originalTexts.length; ++i) {
				String token = originalTexts[i];
				if(!TextUtils.isNullOrBlank(token)) {
					resultTexts.add(token);
					// The offset is read at the same index i as the token, so a dropped token
					// never shifts the offsets of later ones.
					resultOffsets.add(originalOffsets[i]);
				}
			}

			int[] offsets = resultOffsets.toArray();
			Tokens tokens = new Tokens((String[])resultTexts.toArray(new String[resultTexts.size()]), offsets);
			if(tokens == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
			} else {
				return tokens;
			}
		}
	}
}
