/*
 * Holds a list of items and tells each observer after the list is replaced. setItems copies the
 * given list's contents, so later changes to the argument do not reach the model.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class ObservableModel implements Observable {
   private final Collection observers = new ArrayList();
   private final List items = new ArrayList();

   public ObservableModel() {
   }

   public void setItems(List list) {
      this.items.clear();
      // Observers are notified only after the copy, so they see the new contents.
      this.items.addAll(list);
      this.notifyObservers();
   }

   private void notifyObservers() {
      Iterator iterator = this.observers.iterator();

      while(iterator.hasNext()) {
         Observer observer = (Observer)iterator.next();
         observer.update(this);
      }

   }
}
