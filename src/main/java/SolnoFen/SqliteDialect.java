/*
 * Dialect named "Sqlite" that configures itself from Database.defaults settings; copy and clone
 * return a newly built instance instead of copying state.
 */
package SolnoFen;

class SqliteDialect extends BaseDialect{
	public SqliteDialect(){
		super(null);
		this.configure(Database.defaults.settings());
	}

	@Override
	public String getName() {
		return "Sqlite";
	}

	@Override
	public BaseDialect copy() {
		return new SqliteDialect();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
}
