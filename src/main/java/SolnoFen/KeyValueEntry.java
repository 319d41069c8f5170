package SolnoFen;

/*
 * This class contains information regarding a key value pair
 * and stores the data together with the corresponding timestamp of it.
 * 
 */
public class KeyValueEntry implements Cloneable { 
	/**
	 * The default constructor leaves entries disabled with timestamp 0.
	 */
	private TextHolder key = new TextHolder();
	private TextHolder value = new TextHolder();
	private long timestamp;
	private boolean enabled;
	private TextHolder label = new TextHolder();
	
	public KeyValueEntry() {
		this.enabled = false;
		this.timestamp = 0;
	}
	
	public KeyValueEntry(String key, String value, boolean enabled, long timestamp, String label) {
		this.key.set(key);
		this.value.set(value);
		this.enabled = enabled;
		this.timestamp = timestamp;
		this.label.set(label);
	}
	
	public String getKey() {
		return this.key.get();
	}
	
	public String getValue() {
		return this.value.get();
	}
	
	public long getTimestamp() {
		return this.timestamp;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
	
	public String getLabel() {
        return this.label.get();
    }
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Each TextHolder is copied, so setting one entry leaves the other as it was.
		KeyValueEntry copy = (KeyValueEntry) super.clone();
		copy.key = key.copy();
		copy.value = value.copy();
		copy.label = label.copy();
		return copy;
	}
}
