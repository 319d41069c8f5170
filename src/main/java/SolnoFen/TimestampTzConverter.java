package SolnoFen;

class TimestampTzConverter extends TypeMapper
{
	@Override
	public String convert(String value, ColumnConverter converter) throws CoreException
	{
		if (value == null)
			return null;

		// The value must hold a space between the timestamp and the offset. Without one, it is a
		// conversion error.
		int delimiter = value.indexOf(" ");
		if( delimiter < 0) 
			throw new CoreException("CoreException", StringUtils.format("Failed to convert the value '{0}' to type '{1}'.", new String[]{value, "timestamp_tz"}));
		
		long[] result = parseParts(value, ".", delimiter);
 
		// 100-ns ticks counted from 0001-01-01; the part after the space is an offset in minutes biased by 1440
		long pti = (result[0] * 1000000000L + result[1]) / 100L + 621355968000000000L;
		long utc_second = StringUtils.parseNumber(value, delimiter + 1, value.length() - delimiter - 1);
		// The offset's minutes are applied (600,000,000 ticks a minute): 1500 gives +60 minutes,
		// 1110 gives -330 minutes (-05:30).
		pti = pti + (utc_second - 1440L) * 600000000L;
		return StringUtils.toText(pti);
	}
}
