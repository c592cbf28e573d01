/*
 * Menu entry holding a plain string id, which visitors receive through visitId and which is
 * persisted under the key id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class IdItem
  implements MenuStructureItem {
  private String id;

  public IdItem() {
  }

  public IdItem(final String id) {
    this.id = id;
  }

  @Override
  public void accept(@NotNull final ItemVisitor visitor) {
    visitor.visitId(this.id);
  }

  @Override
  public String toString() {
    return "id " + this.id;
  }

  @Override
  public void writeTo(@NotNull final ValueWriter writer) {
    writer.putString("id", this.id);
  }

  @Override
  public void readFrom(@NotNull final ValueReader reader) throws DataException {
    // The current id serves as the default, so a missing key keeps it.
    this.id = reader.getString("id", this.id);
  }
}
