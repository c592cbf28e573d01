/*
 * Tokenizer wrapper that lets the delegate split the text, then lower-cases every token text while
 * keeping the delegate's offsets unchanged, so comparisons ignore case while positions still refer
 * to the original input.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class LowerCaseResolver implements Tokenizer {
    private final Tokenizer delegate;

    public LowerCaseResolver(Tokenizer delegate) {
        this.delegate = delegate;
    }

    @Override
    @NotNull
    public Tokens tokenize(@NotNull String lines) {
        if (lines == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Token count and order from the delegate are preserved one to one.
        Tokens tokens = delegate.tokenize(lines);
        String[] parts = tokens.getTexts();
        List<String> result = new ArrayList<String>();
        String[] copy = parts;
        for (String line : copy) {
            // Case mapping uses the JVM's default locale.
            result.add(line.toLowerCase());
        }
        Tokens tokens1 = new Tokens(result.toArray(new String[result.size()]), tokens.getOffsets());
        if (tokens1 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return tokens1;
    }
}
