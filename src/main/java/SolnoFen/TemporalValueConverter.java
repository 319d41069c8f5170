package SolnoFen;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Base for column converters that turn stored temporal values into JDBC values; createConverter
 * picks the subclass.
 */
abstract class TemporalValueConverter {
	// Time Zone information.
	
	protected static TimeZone defaultZone = TimeZone.getDefault();
	protected static TimeZone utcZone = TimeZone.getTimeZone("UTC");

	protected MetadataNode fieldMeta;
	protected TypeInfo typeInfo;
	protected Connection2 context;
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
	 */
	protected final static long millisPerDay = 24 * 60 * 60 * 1000;
	protected final static long nanosPerMilli = 1000000;
	
	protected final static String epochKey = "epoch";
	protected final static String timezoneKey = "timezone";
	protected final static String fractionKey = "fraction";
	
	protected final static int maxFractionDigits = 9;
	/**
	 * Index n holds 10^n for n = 0 to 9; 10^9 is the largest power of ten that fits in an int.
	 */
	protected final static int [] powersOfTen =
	{
		1,
		10,
		100,
		1000,
		10000,
		100000,
		1000000,
		10000000,
		100000000,
		1000000000
	};

	
	/**
	 * Returns null when logicalType is missing, empty or unknown, and for FIXED with a scale of 0
	 * or below.
	 */
	public static TemporalValueConverter createConverter(MetadataNode fieldMeta, Connection2 context) throws Exception {
		TemporalValueConverter result = null;
		int fieldCount = 	fieldMeta.getAttributeCount();
		String logicalType = null;
		int scale = 0;
		
		for(int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
			NamedValue fasti = fieldMeta.getAttribute(fieldIndex);
			
			if(StringUtils.textEquals(fasti.getName(), "logicalType")){
				logicalType = fasti.getValue();
			}
			else if(StringUtils.textEquals(fasti.getName(), "scale")){
				// An unparseable scale falls back to 0, so FIXED then gets no converter.
				scale = StringUtils.toInt(fasti.getValue(), 0);
			}

		}

		if( !StringUtils.isEmpty(logicalType) ){
			if (StringUtils.textEquals(logicalType, "DATE")){
				result = new DateConverter(fieldMeta, context);
			}
			else if(StringUtils.textEquals(logicalType, "TIME")){
				result = new TimeConverter(fieldMeta, context);
			}
			else if(StringUtils.textEquals(logicalType, "TIMESTAMP_LTZ")){
				result = new TimestampLtzConverter(fieldMeta, context);
			}
			else if(StringUtils.textEquals(logicalType, "TIMESTAMP_NTZ")){
				result = new TimestampNtzConverter(fieldMeta, context);
			}
			else if(StringUtils.textEquals(logicalType, "TIMESTAMP_TZ")){
				result = new TimestampTzValueConverter(fieldMeta, context);
			}
			else if(StringUtils.textEquals(logicalType, "FIXED") && scale > 0){
				result = new ScaledEpochConverter(fieldMeta, context, scale);
			}
		}

		return result;
	}
	
	
	protected TemporalValueConverter(MetadataNode fieldMeta, Connection2 context) throws Exception {
		this.fieldMeta = fieldMeta;
		this.context = context;
		// Type info is read here, before the subclass constructor body runs.
		typeInfo = readTypeInfo(this.fieldMeta);
	}
	

	private TypeInfo readTypeInfo(MetadataNode fieldMeta) throws Exception {
		TypeInfo result = new TypeInfo();
		int fieldCount = 	fieldMeta.getAttributeCount();
		
		for(int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
			NamedValue fasti = fieldMeta.getAttribute(fieldIndex);
			
			if(StringUtils.textEquals(fasti.getName(),"byteLength")){
				result.byteLength = StringUtils.toInt(fasti.getValue(), 0);
			}
			else if(StringUtils.textEquals(fasti.getName(), "scale")){
				result.scale = StringUtils.toInt(fasti.getValue(), 0);
			}
			else if(StringUtils.textEquals(fasti.getName(), "charLength")){
				result.charLength = StringUtils.toInt(fasti.getValue(), 0);
			}
			else if(StringUtils.textEquals(fasti.getName(), "logicalType")){
				result.logicalType = fasti.getValue();
			}
			else if(StringUtils.textEquals(fasti.getName(), "precision")){
				result.precision = StringUtils.toInt(fasti.getValue(), 0);
			}
		}

		return result;
	}

	
	
	/**
	 * Any JDBC type other than these four falls back to getObject.
	 */
	public Object getValue(int iXCol, int jdbcType, RowData set) throws Exception {
		switch(jdbcType) {
		case java.sql.Types.VARCHAR:
			return getString(iXCol, set);

		case java.sql.Types.DATE:
			return getDate(iXCol, set);

		case java.sql.Types.TIME:
			return getTime(iXCol, set);

		case java.sql.Types.TIMESTAMP:
			return getTimestamp(iXCol, set);

		default:
			return getObject(iXCol, set);
		}
	}
	
	protected abstract String getString(int columnIndex, RowData set) throws  Exception;
	protected abstract Date getDate(int iXCol, RowData set) throws Exception;
	protected abstract Time getTime(int iXCol, RowData set) throws Exception;
	protected abstract Timestamp getTimestamp(int iXCol, RowData set) throws Exception;
	
	public abstract Object getObject(int iXCol, RowData set) throws Exception;
	
	/**
	 * Scale is the number of fraction digits, 0 to 9. Example: t = 1234 at scale 3 gives 1234 *
	 * 10^6 = 1,234,000,000 nanos. A large t overflows long without notice.
	 */
	protected static long scaleToNanos(long t, int scale) {
		// Convert what ever time stamp into nanos.
		return t * powersOfTen[9 - scale];
	}
	
	/**
	 * Builds 10^power in steps of 10^9 so powers past the table work. Example: 12 gives 10^9 *
	 * 10^3. Powers above 18 overflow long.
	 */
	protected static long powerOfTenLong(int power) {
		long lMult = 1;
		int remain = power;
		
		// With each power of ten greater than 9 we multiply by a billion.
		while(remain > 9) {
			lMult *= powersOfTen[9];
			remain -= 9;
		}
		
		lMult *= powersOfTen[remain];
		
		return lMult;
	}
	
	/**
	 * True when multiplying epoch by 1000 would overflow long.
	 */
	protected static boolean isOverflow(long epoch) {
		long lMin = Long.MIN_VALUE / powerOfTenLong(3);
		long lMax = Long.MAX_VALUE / powerOfTenLong(3);
		
		return ((epoch < lMin) || (epoch > lMax));
	}
	
	/**
	 * Order matters: TZH:TZM and TZHTZM must come before TZH, or TZH would consume their prefix.
	 */
	public static final FormatToken [] formatTokens =
	{
		new FormatToken("YY", "yy", "yy"),
		new FormatToken("YYYY", "yyyy", "yyyy"),
		new FormatToken("MON", "MMM", "MMM"),
		new FormatToken("DD", "dd", "dd"),
		new FormatToken("DY", "EEE", "ddd"),
		new FormatToken("HH24", "HH", "HH"),
		new FormatToken("HH12", "hh", "hh"),
		new FormatToken("AM", "a", "tt"),
		new FormatToken("PM", "a", "tt"),
		new FormatToken("MI", "mm", "mm"),
		new FormatToken("SS", "ss", "ss"),
		new FormatToken("TZH:TZM", "XXX", "zzz"),
		new FormatToken("TZHTZM", "XX", "zzz"),
		new FormatToken("TZH", "X", "zz"),
		new FormatToken("TZD", "z", "zzz")
	};

	/**
	 * Returns the difference in milliseconds between the offsets of the two
	 * time zones at the given instant.
	 */
	protected static long getZoneDelta(long epoch, TimeZone zoneA, TimeZone zoneB) {
		// Raw offsets of both zones in milliseconds.
		int nAOffset = zoneA.getRawOffset();
		int nBOffset = zoneB.getRawOffset();

		// Equal raw offsets count as no shift, so daylight-saving differences between such zones
		// are ignored.
		if( nAOffset == nBOffset) {
			return 0;
		} else {
			nAOffset =  zoneA.getOffset(epoch);
		}
		
		// Offset of the target zone at the same local time of the source zone.
		Calendar cal = Calendar.getInstance(zoneA);
		cal.setTimeInMillis(epoch);
		// Milliseconds into the day in zoneA local time. Example: 01:02:03.004 gives
		// ((1*60+2)*60+3)*1000+4 = 3,723,004.
		int nTime = (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) * 60 +
			cal.get(Calendar.SECOND);
		nTime *= 1000;
		nTime += cal.get(Calendar.MILLISECOND);
		nBOffset = zoneB.getOffset(
			cal.get(Calendar.ERA), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
			cal.get(Calendar.DATE), cal.get(Calendar.DAY_OF_WEEK), nTime);
		
		// Positive when zoneA is ahead of zoneB.
		return nAOffset - nBOffset;
	}

	/**
	 * Given a UTC time representing a particular time in a particular time zone, adjust the
	 * time so that it represents the same time in another time zone.
	 * 
	 * @param ts - Time stamp converted using fromZone.
	 * @param fromZone - Time zone used to create the timestamp.
	 * @param toZone - Time zone into which the time stamp should be shifted.
	 */
	protected static Timestamp shiftTimestamp(Timestamp ts, TimeZone fromZone, TimeZone toZone) {
		long ldelta = getZoneDelta(ts.getTime(), fromZone, toZone);
		
		// Nothing to do, time zone is not shifting.
		if(ldelta == 0) {
			return ts;
		}

		// Preserve the nanos, circumvent the overflow check.
		int nNanos = ts.getNanos();
		Timestamp retTime = new Timestamp(ts.getTime() + ldelta);
		retTime.setNanos(nNanos);

		return retTime;
	}

	/**
	 * Rewrites a source format into a Java date pattern: token replacement first, then fraction
	 * handling.
	 */
	protected static String translateFormat(String sFormat, TypeInfo typeInfo) throws Exception {
		String sResult = sFormat;
		
		int i;
		for( i = 0; i < formatTokens.length; ++i) {
			sResult = StringUtils.replace(
				sResult,
				formatTokens[i].pattern,
				formatTokens[i].getReplacement());
		}
		
		int nFF = -1;
		nFF = sResult.indexOf("FF");
		
		if(nFF > 0) {
			int nAfter;
			String sToken = "FF";
			
			// FF3 becomes SSS; a bare FF uses typeInfo.scale, so a scale of 6 gives SSSSSS.
			if(nFF + 2 < sResult.length() && Character.isDigit(sResult.charAt(nFF + 2))) {
				char cAfter = sResult.charAt(nFF + 2);
				nAfter = cAfter - '0';
				sToken = "FF" + cAfter;
			} else {
				nAfter = typeInfo.scale;
			}
			
			StringBuilder sReplace = new StringBuilder();
			
			for(i = 0; i < nAfter; ++i) {
				sReplace.append("S");
			}
			
			sResult = StringUtils.replace(sResult, sToken, sReplace.toString());
		}

		return sResult;
	}

	// Applies the Julian offset and clones the timestamp while preserving the nanos.
	protected static Timestamp applyJulianOffset(Timestamp ts) {
		long lDelta = getJulianOffset(ts);
		if(lDelta != 0) {
			int nNanos = ts.getNanos();
			Timestamp retTs = new Timestamp(ts.getTime() + lDelta);
			
			// Save the nanos.
			retTs.setNanos(nNanos);
			return retTs;
		}
		
		return ts;
	}

	/**
	 * Returns the difference in milliseconds between the Julian and the Gregorian
	 * calendar for dates before the Gregorian cutover, or 0 for later dates.
	 */
	public static long getJulianOffset(java.util.Date oDate) {
		long retVal = 0;
		// Time 0 is 1970.

		if(oDate.getTime() < -12220156800000l) {
			// Uses the default zone and calendar, so the date fields follow the JVM settings.
			Calendar cal = Calendar.getInstance();
			cal.setTime(oDate);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			if(month == Calendar.JANUARY || (month == Calendar.FEBRUARY && day <= 28)) {
				// Before the leap day: count the previous year.
				--year;
			}

			// One day for each century not divisible by 400.
			int lCentury = year / 100;		
			// Example: year 1500 gives century 15, and 15 - 3 - 2 = 10 days.
			retVal = (lCentury - (lCentury / 4)) - 2;
			retVal = retVal * TemporalValueConverter.millisPerDay;
		}

		return retVal;
	}

	
}
