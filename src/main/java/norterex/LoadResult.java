/*
 * Holds the result of a content filter: the new bytes, a list of Option entries and a list of
 * properties. Each getter throws IllegalStateException rather than return null.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LoadResult{
    @NotNull
    private byte[] content;
    @NotNull
    private List entries;
    @NotNull
    private List properties;

    @NotNull
    public byte[] getContent(){
        byte[] content1 = this.content;
        if (content1 == null){
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return content1;
    }

    @NotNull
    public List getEntries(){
        List entries1 = this.entries;
        if (entries1 == null){
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return entries1;
    }

    @NotNull
    public List getProperties(){
        List properties1 = this.properties;
        if (properties1 == null){
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return properties1;
    }
}
