/*
 * Wraps another ResultSource and rewrites its column metadata, while row navigation, null checks,
 * counts and listeners pass straight through. getColumns builds the adjusted columns once from
 * per-name rules, an optional column map and a raw mode. It also registers value converters for
 * columns whose type a rule changes. getObject and getValue consult those converters, so
 * conversion takes effect only after getColumns has run.
 */
package SolnoFen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class ColumnOverrideResultSource implements ResultSource {

	private ColumnLookup	columnMap;
	private ExpressionList<ColumnRule>	rules;
	private ColumnDef[]		columns;
	private ResultSource	source;
	private ConverterMap	converters;
	/**
	 * When true, every column is rebuilt and reported unsigned.
	 */
	private boolean			rawMode;
	private ReadOptions		options;
	public ColumnOverrideResultSource(ResultSource source,
									  ColumnLookup columnMap,
									  ExpressionList<ColumnRule> rules,
									  ReadOptions options,
									  boolean rawMode) {
		this.source		= source;
		this.columnMap	= columnMap;
		this.rules		= rules;
		this.columns	= null;
		this.options	= options;
		this.rawMode	= rawMode;
	}
	@Override
	public boolean hasNextRow() throws Exception {
		return source.hasNextRow();
	}
	@Override
	public boolean isLastChunk() throws Exception {
		return source.isLastChunk();
	}
	@Override
	public boolean isNullAt(int pos) throws Exception {
		return source.isNullAt(pos);
	}
	@Override
	public void closeReader() throws Exception {
		source.closeReader();
	}
	@Override
	public ColumnDef[] getColumns() throws Exception {
		// The result is cached, so rules and options are applied on the first call only.
		if(columns == null) {
			// With neither a map nor rules the source columns are taken as they are, though the
			// VARCHAR limit below still applies.
			if(columnMap == null && rules == null) {
				columns = source.getColumns();

			} else {
				ColumnDef				col;
				ColumnRule				rule;
				List<ColumnDef>		list	= new ArrayList<>();
				ColumnDef				map;

				for(ColumnDef c : source.getColumns()) {
					rule	= findRule(c.getColumnName());
					map		= null;

					if(columnMap != null ) {
						map	= columnMap.getColumn(c.getColumnName());
					}

					// A column is kept unchanged only when no rule matches, any mapped column
					// agrees on signedness, and raw mode is off.
					if((rule == null && (map == null || c.isSigned() == map.isSigned())) && !rawMode) {
						list.add(c);
					} else {
						boolean		signed	= c.isSigned();


						// Signedness comes from the rule first, then the mapped column, then the
						// source column; raw mode overrides all of them with false.
						if(rule != null) {
							signed	= rule.signed;
						} else if(map != null) {
							signed	= map.isSigned();
						}

						if(rawMode) {
							signed	= false;
						}

						int			type	= c.getType();


						// a rule with a type name switches the column type and registers a value converter
						if(rule != null && !StringUtils.isEmpty(rule.typeName) && type != TypeUtils.toSqlType(rule.typeName)) {
							type	= TypeUtils.toSqlType(rule.typeName);

							if(converters == null) {
								// Sized by the source column count and created on the first type
								// change.
								converters	= new ConverterMap(source.getColumns().length);
							}

							// Keyed by the column index and the new type, with the converter
							// chosen from the source type to the new type.
							converters.put(c.getIndex(), type, ConverterUtils.find(c.getType(), type));
						}


						int			length	= c.getLength();
						int			scale	= c.getScale();

						if(rule != null && !StringUtils.isEmpty(rule.length)) {
							// Rule length and flags are text; 255 and 0 are the fallbacks passed
							// to StringUtils.toInt.
							length	= StringUtils.toInt(rule.length, 255);
						}

						int			flags	= c.getFlags();

						if(rule != null && !StringUtils.isEmpty(rule.flags)) {
							flags	= StringUtils.toInt(rule.flags, 0);
						}

						// Every other attribute, and the extras from MetaFactory.extrasOf, are
						// copied from the source column.
						col = new ColumnMetaImpl(
									c.getIndex(),
									c.getCatalogName(),
									c.getSchemaName(),
									c.getTableName(),
									c.getColumnLabel(),
									c.getColumnName(),
									c.getTypeName(),
									type,
									c.getClassName(),
									length,
									scale,
									flags,
									c.isAutoIncrement(),
									c.isCaseSensitive(),
									c.isSearchable(),
									c.isCurrency(),
									c.isNullable(),
									signed,
									c.isReadOnly(),
									c.isWritable(),
									c.isDefinitelyWritable(),
									MetaFactory.extrasOf(c));

						list.add(col);
					}
				}

				columns	= list.toArray(new ColumnDef[list.size()]);
			}
			
			// VARCHAR columns longer than the configured limit are reported as unbounded
			if(options.varcharLimit > 0) {
				List<ColumnDef>	list	= new ArrayList<>();
				
				for(ColumnDef c : columns) {
					if(
							c.getType() == Types.VARCHAR &&
							!c.isSigned()					&&
							c.getLength() > options.varcharLimit
					) {
						list.add(
								new ColumnMetaImpl(
											c.getIndex(),
											c.getCatalogName(),
											c.getSchemaName(),
											c.getTableName(),
											c.getColumnLabel(),
											c.getColumnName(),
											c.getTypeName(),
											c.getType(),
											c.getClassName(),
											Integer.MAX_VALUE,
											c.getScale(),
											c.getFlags(),
											c.isAutoIncrement(),
											c.isCaseSensitive(),
											c.isSearchable(),
											c.isCurrency(),
											c.isNullable(),
											c.isSigned(),
											c.isReadOnly(),
											c.isWritable(),
											c.isDefinitelyWritable(),
											MetaFactory.extrasOf(c)
								)
						);
					} else {
						list.add(c);
					}
				}

				columns	= list.toArray(new ColumnDef[list.size()]);
			}
		}

		return columns;
	}
	@Override
	public Object getObject(int pos) throws Exception {
		if(converters != null) {
			ColumnDef[]	cols	= getColumns();
			// The converter is looked up by position and by the type the adjusted columns report.
			Converter		d		= converters.get(pos, cols[pos].getType());

			if(d != null) {
				// The NATIVE converter means the value is read through the source's getValue with
				// the new type instead of converting its object.
				if(ConverterUtils.NATIVE.equals(d)) {
					return source.getValue(pos, cols[pos].getType());
				} else {
					return d.convert(source.getObject(pos), options);
				}
			}
		}

		return source.getObject(pos);
	}
	@Override
	public Object getValue(int index, int pos) throws Exception {
		if(converters != null) {
			Converter		d	= converters.get(index, pos);

			// Here NATIVE, like a missing converter, falls through to the source's getValue.
			if(d != null && ! ConverterUtils.NATIVE.equals(d)) {
				return d.convert(source.getObject(index), options);
			}
		}

		return source.getValue(index, pos);
	}
	@Override
	public int getColumnCount() {
		return source.getColumnCount();
	}
	@Override
	public int getRowCount() throws Exception {
		return source.getRowCount();
	}
	@Override
	public void addListener(RowListener listener) {
		source.addListener(listener);
	}
	/**
	 * Returns the first rule whose name matches by StringUtils.sameText, or null when there are no
	 * rules or none match.
	 */
	private ColumnRule findRule(String name) {
		if(rules != null) {
			for(ColumnRule r : rules) {
				if(StringUtils.sameText(name, r.name)) {
					return r;
				}
			}
		}

		return null;
	}
}
