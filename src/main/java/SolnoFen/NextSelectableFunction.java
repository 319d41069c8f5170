/*
 * Picks the next usable pooled connection in round-robin order, starting just after the current
 * connection. A connection is chosen when it is available or reusable. If the current one is not
 * in the array, the search starts at index 0; with four connections and the current at index 3,
 * the search also starts at index 0.
 */
package SolnoFen;

final class NextSelectableFunction extends ConnectionSelector 
{	
	@Override
	public PooledConnection select(PooledConnection[] connections, PooledConnection currentConnection) throws Exception 
	{
		super.countAvailable(connections);
		int currIndex = -1;
		for(int i = 0; i < connections.length; i++)
		{
			if( connections[i] == currentConnection )
				currIndex = i;											
		}
		int index = currIndex;
		PooledConnection conn = null;
		do{
			index++;			
			index = index % connections.length;
			conn = connections[index];
			if( conn.isAvailable() || conn.isReusable() )
				break;
		}while(true);
		return conn;
	}	
}
