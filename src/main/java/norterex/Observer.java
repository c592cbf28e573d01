/*
 * Callback told about a changed source; ObservableModel calls it after its items are replaced.
 */
package norterex;

public interface Observer {
   void update(Observable source);
}
