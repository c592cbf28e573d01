package norterex;

/**
 * Не потокобезопасный - несинхронизованный и содержит небезопасно-изменяемое состояние.
 */
final class CollectionElement extends TypedElement {

    /**
     * Holds only key and type, like TypedElement.
     */
    public CollectionElement() {
        super("collection");
    }
}
