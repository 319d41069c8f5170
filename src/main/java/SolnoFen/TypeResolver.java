package SolnoFen;

/**
 * A helper interface for resolving an object type against a given execution context.
 * 
 *
 */
public interface TypeResolver  
{
	/**
	 * Find the proper type for the named data object in the given execution context.
	 * 
	 * @param context the execution context. 
	 * @param objType input object type.
	 * @return The resolved type.
	 * @throws CoreException object resolution failed.
	 */
	TypeDescriptor[] resolve(final Connection2 context, final TypeDescriptor objType) throws CoreException;

	/**
	 * The size, precision and scale of a column of the given java.sql.Types code: size is the
	 * length of a character or binary column, length the digits of a number, precision the
	 * digits after its point (or of a time's fraction).
	 */
	TypeDescriptor resolve(int sqlType, String size, String length, String precision) throws Exception;
}
