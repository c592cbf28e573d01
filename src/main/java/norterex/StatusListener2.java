/*
 * Receives parsed status output: onEntry for file lines and onStatusChange for index-status lines.
 */
package norterex;

public interface StatusListener2
{
    void onEntry(StatusEntry2 entry);

    void onStatusChange(FileStatusEntry status);
}
