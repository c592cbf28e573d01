/*
 * Base for document element nodes that carry a key and a type, both stored through
 * TextUtils.internOrNull and exposed as the key and type attributes.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Элемент, который имеет ключ и тип.
 * <p/>
 * Не потокобезопасный - несинхронизованный и содержит небезопасно-изменяемое состояние.
 */
public abstract class TypedElement extends ElementNode
{
    private String key;

    private String type;

    protected TypedElement(String localName) {
        super(localName);
    }

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = TextUtils.internOrNull(key);
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = TextUtils.internOrNull(type);
    }

    @Override
    public String toString() {
        // Example: key a and type b print as a(b); an unset part prints as null.
        return key + "(" + type + ")";
    }

    @Override
    public void setAttribute(String key, String value) {
        // Names other than key and type are ignored here, and getAttribute returns null for them.
        if (key.equals("key")) {
            setKey(value);
        } else if (key.equals("type")) {
            setType(value);
        }
    }

    @Override
    @Nullable
    public String getAttribute(String key) {
        if (key.equals("key")) {
            return getKey();
        }
        if (key.equals("type")) {
            return getType();
        }
        return null;
    }

    @Override
    public void collectAttributeNames(Collection out) {
        // The key is listed only when non-empty, while the type is always listed, even when unset.
        if (!TextUtils.isNullOrEmpty(getKey())) {
            out.add("key");
        }
        out.add("type");
    }
}
