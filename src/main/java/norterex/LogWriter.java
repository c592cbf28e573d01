/*
 * Server listener that writes the selected server's string form into a validated field's value,
 * then fires that field's change notification.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogWriter implements ServerListener {
    final ValidatedField field;

    LogWriter(ValidatedField validatedField) {
        this.field = validatedField;
    }

    @Override
    public void onServerSelected(@NotNull RemoteLocation server) {
        this.field.getField().setValue(server.toString());
        this.field.getField().fireChanged();
    }
}
