/*
 * Visitor used by overwriteAttribute. It writes the value name of each visited option whose name
 * matches the target into the caller's one-element array, so the last match visited wins and a
 * null kind is stored as null.
 */
package norterex;

class AttributeValueCapture implements Visitor
{
    final Option option;
    final String[] values;
    final AttributeRegistryAware owner;

    AttributeValueCapture(final AttributeRegistryAware owner, final Option option, final String[] values) {
        this.owner = owner;
        this.option = option;
        this.values = values;
    }

    @Override
    public boolean isDone() {
        return this.owner.isEnabled();
    }

    @Override
    public void visit(final Option option) {
        if (option.getName().equals(this.option.getName())) {
            final AttributeValue kind = option.getKind();
            this.values[0] = ((kind != null) ? kind.getName() : null);
        }
    }
}
