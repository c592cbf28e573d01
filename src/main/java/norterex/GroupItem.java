package norterex;

/**
 * Group node with name, count, nullable sort order and position.
 */
public interface GroupItem extends Node3 {
    String name();

    int count();

    SortOrder sortOrder();

    void setPosition(int position);
}
