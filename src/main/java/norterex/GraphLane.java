/*
 * An immutable lane: a label returned by toString, a primary flag, a column used to index
 * connector colors, and an order used to rank competing lanes.
 */
package norterex;

class GraphLane {
   private final String label;
   final boolean primary;
   final int column;
   final int order;

   public GraphLane(String binding, boolean primary, int column, int order) {
      this.label = binding;
      this.primary = primary;
      this.column = column;
      this.order = order;
   }

   @Override
   public String toString() {
      return this.label;
   }
}
