/*
 * Relays a change by re-firing the owner's secondary listeners with the owner; the event must be a
 * BaseHandler, or the cast throws.
 */
package norterex;

class DateChangeRelay implements DateChangeListener {
    final CompositeSource owner;
    DateChangeRelay(CompositeSource owner) {
        this.owner = owner;
    }

    public void onEvent(BaseHandler ev) {
        owner.secondaryListeners.fire(owner);
    }

    @Override
    public void notifyChanged(Object evt) {
        onEvent((BaseHandler) evt);
    }
}
