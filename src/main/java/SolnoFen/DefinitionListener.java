/*
 * Event-listener callbacks through which a producer reports definitions, each call passing its
 * parts as separate strings, numbers and booleans. The interface holds no state and sets no order
 * for its calls.
 */
package SolnoFen;

import java.util.EventListener;

public interface DefinitionListener extends EventListener {
   public void defineName(String name);

   public void defineLabels(String audio, String video, String width,
         String height, String type);

   public void defineKey(String translation, String depth, String x,
         boolean show, int level);

   public void defineRange(String vars, int leftSide, int document);

   public void defineColumn(String append, String formula, int uid,
                            String column, long size, String start,
                            String substitutions, String minvalue, String shortname,
                            boolean maxvalue, boolean instance, int permission);

   public void defineFlags(int type, int index, boolean[] flags);
}
