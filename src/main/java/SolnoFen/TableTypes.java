/*
 * Supplies the table and view type names used in metadata listings, giving the detailed native
 * types only when the includetabletypes setting is true and otherwise the single generic TABLE or
 * VIEW; mapTableType folds native types back into those generic names.
 */
package SolnoFen;

class TableTypes extends MetadataBase
{
   static public final String[] TABLE_TYPES = new String[] { "BASE TABLE", "EXTERNAL TABLE", "LOCAL TEMPORARY" };
   static public final String[] VIEW_TYPES = new String[] { "VIEW", "MATERIALIZED VIEW" };
   
   /**
    * Base, external and local temporary tables become TABLE and materialized views become VIEW;
    * any other value, VIEW included, is returned unchanged.
    */
   static public String mapTableType(String actualType)
   {
	   if (StringUtils.isEqual(actualType, "BASE TABLE")  || StringUtils.isEqual(actualType, "EXTERNAL TABLE") || 
			   StringUtils.isEqual(actualType, "LOCAL TEMPORARY")) return "TABLE";
	   else if (StringUtils.isEqual(actualType, "MATERIALIZED VIEW")) return "VIEW";	   
	   else return actualType;
   }   

   @Override
   public String[] getTableTypes()
   {
      if (StringUtils.getBoolean(getSettings().getSetting("includetabletypes"), false))
         return TABLE_TYPES;
      else
         return new String[] { "TABLE" };
   }

   @Override
   public String[] getViewTypes()
   {
      if (StringUtils.getBoolean(getSettings().getSetting("includetabletypes"), false))
         return VIEW_TYPES;
      else
         return new String[] { "VIEW" };
   }
}
