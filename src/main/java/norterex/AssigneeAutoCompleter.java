/*
 * Suggests user aliases while someone types into an assignee text field. complete takes the
 * trimmed text and, for every user in the directory, keeps each alias that starts with it, pairing
 * that alias with its user in a BlockSplit. findTokenStart gives the position where the token
 * being typed begins, so the completer knows which part of the text to match.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
* Used to provide auto completion for assignees
*/
final class AssigneeAutoCompleter extends AbstractCompleter {
    final UserDirectory userDirectory;

    AssigneeAutoCompleter(UserDirectory userDirectory) {
        this.userDirectory = userDirectory;
    }

    @Override
    protected void install(AcceleratorTable acceleratorTable) {
        this.installAction(0, false, acceleratorTable);
        this.installAction(1, false, acceleratorTable);
    }

    @Override
    @Nullable
    protected BlockSplit complete(String text) {
        // If no user directory is configured then suggestions cannot be found
        if (userDirectory == null) {
            return null;
        }

        text = text.trim();
        List result = new ArrayList();
        for (User user : userDirectory.getUsers()) {
            for (String name : user.getAliases()) {
                // The match is a case-sensitive prefix test, so text that is empty after trimming
                // matches every alias of every user.
                if (name.startsWith(text))
                    result.add(new ParentLabel(this, name, user));
            }
        }
        // An empty match list becomes null rather than an empty BlockSplit, the same answer as
        // when no directory is set.
        return result.size() > 0 ? new BlockSplit(result, null) : null;
    }

    @Override
    protected int findTokenStart(String text) {
        int lastIndex = text.length();
        // Scans back to just after the last semicolon, comma or space; for "alice, bo" (length 9)
        // it stops at the space at index 6 and returns 7, and with no delimiter it returns 0.
        while (lastIndex > 0 && ";, ".indexOf(text.charAt(lastIndex - 1)) < 0) {
            lastIndex--;
        }
        System.out.println("lastIndex = " + lastIndex);
        return lastIndex;
    }
}
