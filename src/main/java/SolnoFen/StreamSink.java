/*
 * Callback interface for connection and transfer events: connect, status and disconnect, transfer
 * start and end, errors, headers, log messages, redirects, cookies, server certificates, security
 * status and HTTP status. Unlike HttpFileAccess.transfer, the transfer callback here carries no
 * byte array.
 */
package SolnoFen;

public interface StreamSink 
{	
	void 	connected(int dothash, String entity);
	void 	connectionStatus(String procIndex, int iNode, String pIndex2);
	void 	disconnected(int parentNode, String dn); 
	void 	transferEnded(int iNode); 
	void 	error(int text_value, String entity); 
	void	header(String oid, String uName); 
	void 	log(int objectIndex, String value, String entity);
	void	redirect(String filterAttr, boolean[] nFilterType); 
	void 	cookie(String procName, String schemaName, String expression, String predicate, String precedentDN, boolean lhsStr); 
	void	serverCertificate(byte[] equality, String indexExpr, String indexPredicate, String prefixKey, boolean[] bOmit); 
	
	void	securityStatus(String attribute_maps); 
	void	transferStarted(int multiValueAttr); 
	void 	status(String rdn, int iSearchFlags, String pDistName);
	
	void	transfer(int nextChunk, long text_value, int termChar);
}
