/*
 * Implements the QUOTENAME formatter, which wraps a string in delimiters and doubles any closing
 * delimiter found inside it; getInfo describes the arguments and format does the quoting.
 */
package SolnoFen;

public class QuoteNameFunction extends BaseFormatter implements Formatter {
  
  @Override
  public String getInfo() {
    return "<rsb:info title='QUOTENAME(character_string [, quote_character])' desc='Returns a valid SQL Server-delimited identifier by adding the necessary delimiters to the specified Unicode string.'>" +    		
    		"<ns prefix=SqlString         name=http://formatters.example/formatters/string />" +
    		"<input name='character_string' desc='The string of Unicode character data. The string is limited to 128 characters. Inputs greater than 128 characters return null.' req='true' />" +
    		"<input name='quote_character' desc='The optional single character to be used as the delimiter. Can be a single quotation mark, a left or right bracket, or a double quotation mark. If quote_character is not specified brackets are used.' />" +
    		"<output desc='The quoted string.'/>" +  
    		"</rsb:info>";
  }  
  
  @Override
  public String format(String[] args) throws CoreException {   
    if (args.length < 1) {
      throw ErrorFactory.create(StringUtils.getTypeName(this), "At least one parameter is required.");
    } else if (args.length > 2) {
      throw ErrorFactory.create(StringUtils.getTypeName(this), "You must set two parameters.");
    } else if ((args[0] == null) || (args[0].length() <= 0) || (args[0].length() > 128)) {      
      // Null, empty or over-128-character input gives null rather than an error.
      return null;
    }
    
    String parseValue = args[0];
    // A missing, null or empty second argument selects brackets; only the first character of the
    // second argument counts.
    char quote = (args.length > 1 && args[1] != null && args[1].length() > 0 )?args[1].charAt(0) : ']';
    StringBuffer buf = new StringBuffer();
    
    // Brackets are tracked by their closing character, so '[' and ']' both open with '[' and close
    // with ']'.
    if (quote == '[')
      quote = ']';
      
    if (quote == ']')
      buf.append('[');
    else 
      buf.append(quote);
    
    // Only the closing delimiter is doubled: with brackets, "a]b" becomes "[a]]b]" while an inner
    // '[' is left as is.
    for (int i=0; i<parseValue.length(); i++) {
      char c = parseValue.charAt(i);
      if (c == quote) {
        buf.append(c).append(c);
      } else
        buf.append(c);
    }
    buf.append(quote);
    
    return buf.toString();
  }

}
