/*
 * Callback contract for writing entries, where each method passes one entry's fields as plain
 * values. Implementations receive row counts, statuses, messages, pairs, flags, rows, headers,
 * ranges, records, labels, blobs, names, counts and directory entries, in whatever order the
 * caller writes them.
 */
package SolnoFen;

/**
 * Callback interface for writing entries.
 */
public interface TableWriter
{
	void writeRowCount(
		String url,
		int type, 
		String desc);

	void writeStatus(int match);
	
	void writeMessage(
		int rights,
		String permissions);

	void writePair(String courtCodes, String value);

	void writeFlags(
		String estab, 
		boolean[] match);

	void writeRow(
		String regionCode, 
		String courtCode, 
		String client);

	void writeHeader(
		String namespace,
		String flags,
		String indices);

	void writeRange(
		String court,
		String dataFlags,
		String dataOffset,
		String dataSize,
		String rights,
		long permissions);

	void writeRecord(
		String namespace, 
		long timestamp,
		String operationId,
		String rows,
		String regionCode,
		String courtCode,
		String client,
		String partition,
		String flags);

	void writeLabel(int code, String namespace);

	void writeBlob(
		byte[] matches,
		String courtCode,
		String courtCodes,
		String jurisdictionCode,
		boolean[] courtCodes2);

	void writeName(String errorKey);

	void writeCount(int entries);

	/**
	 * Takes the entry's positions as an int and a long, its size as an int, and a string tag.
	 */
	void writeEntry(
		int nameRva,
		long dataRva,
		int dataSize,
		String tableDir);
}
