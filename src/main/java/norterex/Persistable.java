/*
 * Objects that save themselves to a ValueWriter and restore themselves from a ValueReader.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Persistable {

    public void writeTo(@NotNull ValueWriter writer) throws DataException;

    public void readFrom(@NotNull ValueReader reader) throws DataException;
}
