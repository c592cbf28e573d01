package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCompleter extends TextKeyHandler {
    /**
     * Get possible items
     * @param prefix
     * @return the completions and the item, if any, to be pre-selected
     */
    @Nullable
    protected abstract BlockSplit complete( String prefix );

    /**
     * Find the beginning of the word under the cursor
     * @param string The complete line as a string
     * @return Index of start of word
     */
    protected abstract int findTokenStart(String string);

    protected AbstractCompleter() {}

    @Override
    protected void processKey(@NotNull final CaretState request,
                              @NotNull final Control control, @NotNull final FlushingConsumer consumer) {
        final String text = request.prefix;
        // Completion applies to the text between the token start and the end of the request text.
        final int tokenStart = findTokenStart( text );

        BlockSplit result = complete( text.substring( tokenStart ) );
        if ( result != null ) {
            final List completions = (List) result.getFirst();
            if ( completions.size() > 0 ) {
                consumer.consume( new CompletionSnapshot( //
                    completions, (CompletionItem) result.getSecond(), request.offset, request.lineStart + tokenStart ) );
                return;
            }
        }

        // If the current word yields no completions and has at least two
        // characters, fall back to completing an empty prefix at the end
        // of the text.
        if ( tokenStart < text.length() - 1 ) {
            result = complete( "" );
            if ( result != null ) {
                final List completions = (List) result.getFirst();
                if ( completions.size() > 0 ) {
                    consumer.consume( new CompletionSnapshot( //
                        completions, (CompletionItem) result.getSecond(), request.offset, request.lineStart + text.length() ) );
                    return;
                }
            }
        }

        // Reached when neither attempt produces completions.
        consumer.flush();
    }
}
