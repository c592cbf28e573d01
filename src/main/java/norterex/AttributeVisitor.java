/*
 * Visitor that forwards each option with an svn_ or svnc_ name to the owner's applyAttribute, for
 * one fixed path and one property store, and ignores every other option.
 */
package norterex;

class AttributeVisitor implements Visitor
{
    final String path;
    final PropertyStore store;
    final AttributeRegistryAware owner;

    AttributeVisitor(final AttributeRegistryAware owner, final String path, final PropertyStore store) {
        this.owner = owner;
        this.path = path;
        this.store = store;
    }

    @Override
    public boolean isDone() {
        return this.owner.isEnabled();
    }

    @Override
    public void visit(final Option option) {
        if (!AttributeRegistryAware.isSvnName(option.getName())) {
            return;
        }
        this.owner.applyAttribute(option, this.path, this.store);
    }
}
