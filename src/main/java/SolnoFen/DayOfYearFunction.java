/*
 * Formatter plugin that parses its argument as a date in the current culture and returns the day
 * of the year as text; getInfo returns the markup describing its optional input format argument
 * and its output.
 */
package SolnoFen;

public class DayOfYearFunction extends FormatterBase implements FormatterPlugin{
	
	public String getInfo() {
		StringBuilder oRet = new StringBuilder();
		oRet.append("<rsb:info title='[rss:attr | ").append(StringUtils.nameOf(this)).append("([inputformat])]'");
		oRet.append(" desc='Returns the day of year expressed as a value between 1 and 366 ");
		oRet.append("for the date represented by the attribute value.'>");
		oRet.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />");
		oRet.append("<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>");
		oRet.append("<output desc='The number representation of the day of the year.' /></rsb:info>");
		return oRet.toString();
	}
	
	
	  public String format(String arg, String[] args) throws CoreException {
		  try {
			  String form = null;
			  // Only the first extra argument is used; a null or empty array leaves the format
			  // null, which the info text documents as autodetection.
			  if (args != null && args.length > 0)
				  form = args[0];
			  
			  return StringUtils.toText(StringUtils.parseDate(arg, CultureInfo.getCurrent(), form).getDayOfYear());
		  }
		  catch (Exception ex) {
			  // Any failure, including a date that does not parse, is rethrown as a CoreException
			  // carrying this formatter's name and the original message.
			  throw new CoreException(StringUtils.nameOf(this), StringUtils.messageOf(ex));
		  }
	  }

	
	
}
