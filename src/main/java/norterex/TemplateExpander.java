/*
 * Expands a template by replacing each {key} with its value from a map. It tracks nesting depth so
 * that a group holding keys, such as {p{a}q}, is written only when each of its direct keys
 * resolves. Each depth keeps its own text buffer, and a closing brace either looks up a key or
 * appends the finished inner buffer to the outer one.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

public class TemplateExpander
{
   // Replaces {key} with its map value; an enclosing {...} group is left out when one of its keys has no value.
   public static String expandTemplate(String template, Map context)
   {
      // A null map acts as empty, so every key counts as missing.
      if(context == null)
         context = new HashMap();

      int[] begins = new int[template.length()];
      boolean[] noMatch = new boolean[begins.length];
      boolean[] multiMatch = new boolean[begins.length];

      int level = 0;
      StringBuilder[] segments = new StringBuilder[begins.length + 1];
      segments[0] = new StringBuilder();

      for(int i = 0; i < template.length(); ++i)
      {
         char ch = template.charAt(i);

         switch(ch)
         {
            case 123:
               begins[level] = i;
               noMatch[level] = false;
               multiMatch[level] = false;
               segments[(level + 1)] = new StringBuilder();

               if(level - 1 >= 0)
                  multiMatch[(level - 1)] = true;

               ++level;
               break;
            case 125:
               // A '}' with no open group is kept as text.
               if(level == 0) {
                  segments[level].append(ch);
               } else {
                  --level;
                  boolean empty = noMatch[level];
                  // Example: in {p{a}q} with a missing, the inner close sets noMatch of the outer
                  // group, so p and q are dropped and the result is empty; with a mapped to 1 it
                  // gives p1q.
                  if(multiMatch[level]) {
                     if(!empty)
                        segments[level].append(segments[(level + 1)]);
                  } else {
                     // A group with no nested braces is a key looked up as written: x{a}y with a
                     // mapped to 1 gives x1y, and a missing key leaves nothing.
                     String s = (String) context.get(template.substring(begins[level] + 1, i));
                     if(s == null) {
                        if(level - 1 >= 0)
                           noMatch[(level - 1)] = true;
                     } else
                        segments[level].append(s);
                  }
               }
               break;
            default:
               segments[level].append(ch);
         }
      }

      return segments[0].toString();
   }
}
