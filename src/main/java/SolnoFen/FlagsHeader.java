package SolnoFen;

/**
 * Record with typed fields stored by index.
 **/
class FlagsHeader extends RecordBase
{
	public long getCreated()
	{
		// The getters return 0L or false when a field is unset. getKind takes no default.
		return toLong(getField(f_CreatedIndex), 0L);
	}

	public long getModified()
	{
		return toLong(getField(f_ModifiedIndex), 0L);
	}

	public boolean isEnabled()
	{
		return toBoolean(getField(f_EnabledIndex), false);
	}
	
	public boolean isHidden()
	{
		return toBoolean(getField(f_HiddenIndex), false);
	}

	public int getKind()
	{
		return toInt(getField(f_KindIndex));
	}

	public boolean isDirty()
	{
		// Tests slot 1, the same slot that setModified writes.
		return isSet(f_FlagsIndex);
	}
	
    /**
     * Sets the field at index.
     * @param created
     */
	public void setCreated(long created)
	{
		setField(fromLong(created), f_CreatedIndex);
	}

    /**
     * Sets the field at index.
     * @param modified
     */
	public void setModified(long modified)
	{
		setField(fromLong(modified), f_ModifiedIndex);
	}

    /**
     * Sets the field at index.
     * @param data
     */
    public void setData(byte[] data)
    {
        setField(fromBytes(data), f_DataIndex);
    }
    
    /**
     * Sets the field at index.
     * @param size
     */
	public void setSize(long size)
	{
		setField(fromLong(size), f_SizeIndex);
	}

    /**
     * Sets the field at index.
     * @param enabled
     */
	public void setEnabled(boolean enabled)
	{
		setField(fromBoolean(enabled), f_EnabledIndex);
	}
	
    /**
     * Sets the field at index.
     * @param hidden
     */
	public void setHidden(boolean hidden)
	{
		setField(fromBoolean(hidden), f_HiddenIndex);
	}

    /**
     * Sets the field at index.
     * @param kind
     */
	public void setKind(int kind)
	{
		setField(fromInt(kind), f_KindIndex);
	}
	
	public void setReadOnly(boolean readOnly)
	{
		setField(fromBoolean(readOnly), f_ReadOnlyIndex);
	}

	public void setArchived(boolean archived)
	{
		setField(fromBoolean(archived), f_ArchivedIndex);
	}
	
    public FlagsHeader()
    {
    	// Header and type are set first. A new record then reports archived as true and size as 0.
    	setHeader(fromSize(20L));
        setType(192);
        
        setArchived(true);
        
        setSize(0L);
    }
    
	private static final int f_FlagsIndex = 1;
	private static final int f_CreatedIndex = 0;
	private static final int f_ModifiedIndex = 1;
	private static final int f_DataIndex = 2;
	private static final int f_SizeIndex = 3;
	private static final int f_EnabledIndex = 4;
	private static final int f_HiddenIndex = 5;
	private static final int f_KindIndex = 6;
	private static final int f_ReadOnlyIndex = 9;
	private static final int f_ArchivedIndex = 10;
}
