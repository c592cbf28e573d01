/*
 * Pairs an action identifier with an optional accelerator and saves or restores the pair as two
 * named values, "id" and "keystroke", through the Persistable writeTo and readFrom methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Declares the minimum of information used to bind an identifier
 * with an accelerator.
 */
public final class AcceleratorBinding implements Persistable {

    /**
     * Only null on an instance made by the no-argument constructor that has not yet been read.
     */
    private ActionId identifier;
    private Accelerator keyStroke;

    /**
     * Constructs a new, empty persistable entry suitable for reading.
     */
    public AcceleratorBinding() {
    }

    /**
     * The identifier is required, but the accelerator is not checked and may be null.
     */
    public AcceleratorBinding(@NotNull ActionId identifier, Accelerator keyStroke) {
        if (identifier == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null",
                    "0"));
        }
        this.identifier = identifier;
        this.keyStroke = keyStroke;
    }

    @NotNull
    public ActionId getIdentifier() {
        ActionId actionId = Assertions.checkNotNull(identifier);
        if (actionId == null) {
            throw new IllegalStateException(String.format(
                    "@NotNull method must not return null"));
        }
        return actionId;
    }

    public Accelerator getKeyStroke() {
        return keyStroke;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) {
        if (writer == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "Argument %s for @NotNull parameter must not be null",
                            "0"));
        }
        // The identifier must already be set, by the two-argument constructor or an earlier
        // readFrom. The value names must match those read in readFrom so that a written binding
        // reads back.
        identifier.writeTo("id", writer);
        Accelerator.write("keystroke", keyStroke, writer);
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        if (reader == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "Argument %s for @NotNull parameter must not be null",
                            "0"));
        }
        // Both fields are replaced, so reading into a used instance discards its previous pair.
        this.identifier = ActionId.read("id", reader);
        this.keyStroke = Accelerator.read("keystroke", reader);
    }
}
