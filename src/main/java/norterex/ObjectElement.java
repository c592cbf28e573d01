/*
 * An obj element whose id is either a parsed string or an ObjectId2 that is replaced by its string
 * once one has been assigned. The id is listed as an attribute only after it has become a string.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Не потокобезопасный - несинхронизованный и содержит небезопасно-изменяемое состояние.
 */
final class ObjectElement extends TypedElement {


    /**
     * Строковый id или ещё не записанный ObjectId2.
     */
    private Object id;

    public ObjectElement() {
        super("obj");
    }

    public ObjectElement(String attributeName, String element, ObjectId2 id) {
        this();
        setKey(attributeName);
        setType(element);
        this.id = id;
    }

    @Nullable
    public String getId() {
        return (String) id;
    }

    @Override
    public void setAttribute(String key, String value) {
        // The id is kept here; all other names go to TypedElement, which ignores the ones it does
        // not know.
        if (key.equals("id")) {
            id = value;
        } else {
            super.setAttribute(key, value);
        }
    }

    @Override
    public String getAttribute(String key) {
        if (key.equals("id")) {
            return id instanceof String ? (String) id : "";
        }
        return super.getAttribute(key);
    }

    @Override
    public void collectAttributeNames(Collection out) {
        super.collectAttributeNames(out);
        // Подставляем присвоенный идентификатор, если он уже известен.
        if (id instanceof ObjectId2) {
            String realId = ((ObjectId2) id).getId();
            if (realId != null) {
                id = realId;
            }
        }
        // An ObjectId2 that still has no id leaves id off the list; a later call can add it once
        // the id is assigned.
        if (id instanceof String) {
            out.add("id");
        }
    }

}
