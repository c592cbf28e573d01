/*
 * Menu item that hands its fixed text to the consumer when applied. Stopping it does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StaticTextItem extends InsertTextItem {
  final String text;
  final FilteredLogNode parentNode;

  StaticTextItem(FilteredLogNode of, String name, MessageEditor pathResolver, String text) {
    super(name, pathResolver);
    this.parentNode = of;
    this.text = text;
  }

  @Override
  protected void apply(@NotNull ObjectConsumer consumer) {
    consumer.consume(this.text);
  }

  @Override
  protected void performAction() {
  }
}
