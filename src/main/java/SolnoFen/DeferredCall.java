/*
 * Records one pending call against a DeferredTarget and later performs it while holding the
 * target's syncRoot. Each defer method sets opType to a kind from 1 to 5 and stores only that
 * kind's arguments; replay clears opType, calls the matching target method, then wakes every
 * thread waiting on the lock. The defer methods take no lock, and a new defer replaces any call
 * not yet replayed.
 */
package SolnoFen;

class DeferredCall {
	private DeferredTarget target;
    private Object lock;
    
	// 0 when idle, otherwise the kind of the deferred call (1 to 5).
	private int opType;
	private int index;
	private int offset;
	private int length;
	String text;
	int count;
	byte[] data;
	boolean flag1;
	boolean flag2;
	String name;
	int pos;
	/**
	 * Shared by kinds 1, 3 and 4.
	 */
	int size;
	String key;
	
 	DeferredCall(DeferredTarget targets) {
		target = targets;
		// Uses the target's own syncRoot so threads waiting on that object are the ones woken by
		// replay.
		lock = target.syncRoot;
	}
	
	void deferInts(int anIndex, int aOffset, int aLength, int aSize) {
		opType = 1;
		index = anIndex;
		offset = aOffset;
		length = aLength;
		size = aSize;
	}
	
	void deferBytes(int anIndex, String aText, int aCount, byte[] b, boolean flag1x, boolean flag2x) {
		opType = 2;
		index = anIndex;
		text = aText;
		count = aCount;
		data = b;
		flag1 = flag1x;
		flag2 = flag2x;			
	}
	
	void deferString(String aName, int aPos, int aSize) {
		opType = 3;
		name = aName;
		pos = aPos;
		size = aSize;
	}
	
	void deferKey(String aKey, int aSize) {
		opType = 4;
		key = aKey;
		size = aSize;
	}
	
	void deferBytesUpdate(int anIndex, String aText, int aCount, byte[] b, boolean flag1x, boolean flag2x) {
		opType = 5;
		index = anIndex;
		text = aText;
		count = aCount;
		data = b;		
		flag1 = flag1x;
		flag2 = flag2x;			
	}
	
	void replay() {
		synchronized(lock) {
			int aType = opType;
			// Cleared before dispatch, so isIdle is already true when waiting threads wake.
			opType = 0;
			switch(aType) {
			case 5:
				target.setBytesUpdate(index, text, count, data, flag1, flag2);
				break;
			case 3:
				target.setChars(name, pos, size);
				break;
			case 1:
				target.putInts(index, offset, length, size);
				break;
			case 4:
				target.setObject(key, size);
				break;
			case 2:
				target.setBytes(index, text, count, data, flag1, flag2);
				break;
			}	
			
			// Wake up waiting threads.
			lock.notifyAll();
		}		
	}
	
	boolean isIdle() {
		return opType == 0;
	}
	
}
