/*
 * Typed element named "ref" that handles an extra "id" attribute alongside the base attributes,
 * routing by name as PropertyNode does. The three-argument constructor fills key, type and id.
 */
package norterex;

import java.util.Collection;

final class RefElement extends TypedElement {
    private String id;

    public RefElement() {
        super("ref");
    }

    public RefElement(String key, String type, ObjectId2 objectId) {
        this();
        this.setKey(key);
        this.setType(type);
        // A null objectId and a null id both give an empty id string, so this constructor never
        // leaves id null.
        String id = objectId != null ? objectId.getId() : null;
        this.id = id != null ? id : "";
    }

    public String getId() {
        return this.id;
    }

    @Override
    public void setAttribute(String name, String value) {
        // Unlike the constructor, setAttribute stores the value as given, null included.
        if (name.equals("id")) {
            this.id = value;
        } else {
            super.setAttribute(name, value);
        }

    }

    @Override
    public String getAttribute(String name) {
        if (name.equals("id")) {
            return this.id;
        } else {
            return super.getAttribute(name);
        }
    }

    @Override
    public void collectAttributeNames(Collection names) {
        super.collectAttributeNames(names);
        names.add("id");
    }
}
