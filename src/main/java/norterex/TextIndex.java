/*
 * Flattens the tokens of texts[from, to) into one word array, keeping a TextItem with row and
 * offset for each word and, for each row, the index of its first word. offsets holds one entry per
 * row plus a closing entry; rows 5 and 6 with 2 and 3 words give 0, 2, 5, so row r's words span
 * getOffset(r) to getOffset(r + 1).
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class TextIndex {

   private final String[] texts;
   private final List items;
   private final List offsets;
   private final int firstIndex;

   public static TextIndex create(List texts, Tokenizer tokenizer, int from, int to) {
      List textKeys = new ArrayList();
      List itemKeys = new ArrayList();
      List offsets = new ArrayList();

      for(int row = from; row < to; ++row) {
         Tokens tokens = tokenizer.tokenize((String)texts.get(row));
         int[] itemOffsets = tokens.getOffsets();
         String[] words = tokens.getTexts();
         offsets.add(Integer.valueOf(itemKeys.size()));

         for(int i = 0; i < words.length; ++i) {
            textKeys.add(words[i]);
            itemKeys.add(new TextItem(row, itemOffsets[i]));
         }
      }

      offsets.add(Integer.valueOf(itemKeys.size()));
      return new TextIndex((String[])textKeys.toArray(new String[textKeys.size()]),
                           itemKeys,
                           offsets,
                           from);
   }

   private TextIndex(String[] texts, List items, List offsets, int firstIndex) {
      this.texts = texts;
      this.items = items;
      this.offsets = offsets;
      this.firstIndex = firstIndex;
   }

   public String[] getTexts() {
      return this.texts;
   }

   public int getTextCount() {
      return this.texts.length;
   }

   public TextItem getItem(int text) {
      return (TextItem)this.items.get(text);
   }

   public int getOffset(int row) {
      // Subtracts firstIndex, so row must lie between from and to inclusive.
      return ((Integer)this.offsets.get(row - this.firstIndex)).intValue();
   }
}
