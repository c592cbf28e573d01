package norterex;

/**
 * Forwards any date-change event to the owner's secondary listeners, passing the owner as the
 * source.
 */
class ResultListener3 implements DateChangeListener {
    final CompositeSource owner;
    ResultListener3(CompositeSource owner) {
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
