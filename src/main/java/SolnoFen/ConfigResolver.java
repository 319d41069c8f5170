package SolnoFen;

/**
 * Binds JSON nodes under a key and looks them up again by that key.
 */
public interface ConfigResolver 
{
	/** 
	 * @param keytop the key to bind the node to 
	 * @param jsonTree the node to bind 
	 * @param options to use
	 */
	void bind(final String keytop, final JsonNode jsonTree, final BindOptions options); 
	
	/**
	 * Returns the nodes found for a key.
	 * @param keytop the key to query
	 * @param options to use
	 */
	JsonNode[] findAll(final String keytop, final JsonNode options);
}
