/*
 * Offers completions for the tag name combo from the dialog's existing tags, matching the typed
 * prefix anywhere in a name. A match list is sent as a snapshot at the caret offset; with no match
 * the consumer is flushed instead.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class TagNameProposer extends TextKeyHandler {
  final AddTagDialog dialog;

  TagNameProposer(AddTagDialog dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  protected void processKey(@NotNull CaretState request, @NotNull Control control, @NotNull FlushingConsumer consumer) {
    if (request == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (control == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (consumer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else {
      String text = request.prefix;
      List items = new ArrayList();
      Iterator iterator = this.dialog.existingTags.iterator();

      while(iterator.hasNext()) {
        String tag = (String)iterator.next();
        // Substring test, not starts-with: for example, "1.2" matches both "v1.2.0" and
        // "release-1.2".
        if (tag.contains(text)) {
          items.add(new CompletionItem(tag));
        }
      }

      if (items.size() > 0) {
        consumer.consume(new CompletionSnapshot(items, (CompletionItem)null, request.offset, 0));
      } else {
        consumer.flush();
      }

    }
  }
}
