/*
 * Mutable holder of one boolean and two long counters, all cleared by the constructor through
 * reset. clone uses Object.clone, which copies each of these primitive fields.
 */
package SolnoFen;

/**
 * Holds a flag and two counters.
 */

public class SessionCounter implements Cloneable
{
	private boolean completerFlag;
	
	private long TooltipConfig;
	
	private long FooterTimeConfig;
	
	public SessionCounter()
	{
		reset();
	}
	
	/**
	 * Resets the flag to false and both counters to 0.
	 */
	public void reset()
	{
		completerFlag = false;
		TooltipConfig = 0;
		FooterTimeConfig = 0;
	}
	
	
	public boolean getFlag()
	{
		return completerFlag;
	}

	public void setFlag(boolean newFlag)
	{
		completerFlag = newFlag;
	}

	public long getRowCount()
	{
		return TooltipConfig;
	}

	public void setRowCount(long newRowCount)
	{
		TooltipConfig = newRowCount;
    }

	public long QueryExecuteTime()
	{
		return FooterTimeConfig;
	}

	/**
	 * Writes the same counter that QueryExecuteTime returns, while getRowCount and setRowCount
	 * share the other counter.
	 */
	public void setMaxRows(long newQueryExecuteTime)
	{
		FooterTimeConfig= newQueryExecuteTime;
    }

	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		return super.clone();
	}
}
