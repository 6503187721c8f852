/*
 * Builds Oracle SQL text in StringBuffers and converts single values between Java strings and
 * Oracle literals. Each compose method appends a statement to the caller's buffer, or to a new one
 * when it is null, and returns that buffer; composeQuery alone empties a given buffer first.
 * Column values pass through toDbValue(String, String), which picks a literal form from a
 * SqlFactory type descriptor, and column definitions pass through pGetOracleType, which maps the
 * same descriptors to Oracle column types. The to...Field methods go the other way, parsing text
 * read back from the database.
 */
package org.ixvevel.jdbc;

import java.text.ParseException;

import org.ixvevel.CharConstants;
import org.ixvevel.log.LogManager;

public class OracleSqlFactory implements SqlFactory, CharConstants {

	// Oracle SQL sintax commands
	public static final String QUERY_COMMAND = "select";
	public static final String CREATE_TABLE_COMMAND = "create table";
	public static final String CREATE_SEQUENCE_COMMAND = "create sequence";
	public static final String ALTER_COMMAND = "alter table";
	public static final String INSERT_COMMAND = "insert into";
	public static final String UPDATE_COMMAND = "update";
	public static final String DROP_COMMAND = "drop table";
	public static final String FROM_CLAUSE = "from";
	public static final String WHERE_CLAUSE = "where";
	public static final String FOR_CLAUSE = "for";
	public static final String ADD_CLAUSE = "add";
	public static final String DEFAULT_CLAUSE = "default";
	public static final String VALUES_CLAUSE = "values";
	public static final String SET_CLAUSE = "set";
	public static final String STARTS_CLAUSE = "START WITH";
	public static final String INCREMENT_CLAUSE = "INCREMENT BY";

	// Oracle SQL Sintax and spcific values delimiters
	public static final char COLUMN_SEPARATOR = ',';
	public static final char TABLE_SEPARATOR = ',';
	public static final String EXPRESSION_SEPARATOR = " and ";
	public static final String SENTENCE_TERMINATOR = ";";
	public static final boolean USE_LINE_BREAKS = false;
	public static final String DATABASE_PRODUCT_NAME = "Oracle";

	/**
	 * Column types chosen by pGetOracleType; MEMO, STRING and SHORT_STRING columns are capped at
	 * lengths 255, 100 and 25.
	 */
	private static final String ORACLE_TYPE_FOR_MEMO = "VARCHAR2(255)";
	private static final String ORACLE_TYPE_FOR_STRING = "VARCHAR2(100)";
	private static final String ORACLE_TYPE_FOR_SHORT_STRING = "VARCHAR2(25)";
	private static final String ORACLE_TYPE_FOR_LONG = "NUMBER";
	private static final String ORACLE_TYPE_FOR_DOUBLE = "BINARY_DOUBLE";
	private static final String ORACLE_TYPE_FOR_BLOB = "BLOB";
	private static final String ORACLE_TYPE_FOR_BOOLEAN = "NUMBER(1)";
	private static final String ORACLE_TYPE_FOR_PRIMARYKEY = "ROWID";

	// Database specific value descriptions
	private static final String ORACLE_SPECIFIC_TRUE_VALUE = "1";
	private static final String ORACLE_SPECIFIC_FALSE_VALUE = "0";
	/**
	 * Wraps string literals; toStringField relies on it being one character on each side when it
	 * strips the first and last character.
	 */
	private static final String ORACLE_SPECIFIC_STRING_IDENTIFIER = "'";

	/**
	 * For a LONG column with default "5" this gives "alter table t add c NUMBER default 5"; a
	 * STRING default x becomes 'x' and a BOOLEAN default "true" becomes 1, since the default goes
	 * through toDbValue(String, String).
	 */
	public StringBuffer composeAddColumn(
		String tableName, String columnName, String fieldType, String defaultValue, StringBuffer dest){
		if(dest == null)dest = new StringBuffer();
		dest.append(ALTER_COMMAND).append(' ');
		dest.append(tableName).append(' ');
		dest.append(ADD_CLAUSE).append(' ');
		dest.append(columnName).append(' ');
		dest.append(pGetOracleType(fieldType));
		if(defaultValue != null){
			String dbDefaultValue = toDbValue(defaultValue, fieldType);
				dest.append(' ').append(DEFAULT_CLAUSE).append(' ');
			dest.append(dbDefaultValue);
		}
		return dest;
	}

	/**
	 * fields, types and values are matched by index. Example: fields {a, b, c}, types {LONG,
	 * STRING, STRING}, values {"7", null, "x"} gives "insert into t (a, c) values (7, 'x')". Only
	 * the first min(fields.length, values.length) positions are read, so types must be at least
	 * that long.
	 */
	public StringBuffer composeInsert(String tableName, String[] fields,
			String[] types, String[] values, StringBuffer destination) {
		StringBuffer returnValue = destination;
		if(returnValue == null)returnValue = new StringBuffer();
		returnValue.append(INSERT_COMMAND).append(' ');
		returnValue.append(tableName).append(' ');
		returnValue.append('(');
		// Null values are left out with their column; the values are gathered apart and written
		// after the column list.
		StringBuffer dbValues = new StringBuffer();
		// If either array is null or empty nothing is scanned and the text ends "() values ()".
		boolean canScan = (fields != null && values != null);
		canScan = canScan && (fields.length > 0) && (values.length > 0);
		if(canScan){
			int scannableSize = Math.min(fields.length, values.length);
			boolean somethingAdded = false;
			for(int index=0; index <scannableSize; index++) {
				if(values[index] != null){
					if(somethingAdded){
						returnValue.append(',').append(' ');
						dbValues.append(',').append(' ');
					}
					returnValue.append(fields[index]);
					String value = toDbValue(values[index], types[index]);
					dbValues.append(value);
					somethingAdded = true;
				}
			}
			// Counts positions present only in the longer array; with 3 fields and 2 values, 1 is
			// logged as ignored.
			int skippedIndexes = (Math.max(fields.length, values.length) - scannableSize);
			if(skippedIndexes > 0){
                LogManager.log(new StringBuffer(
                		"Lines ignored by "
                		+ "OracleSqlFactory.composeInsert :")
                        .append(skippedIndexes)
                        .toString());
			}
		}
		returnValue.append(')').append(' ');
		returnValue.append(VALUES_CLAUSE).append(' ');
		returnValue.append('(').append(dbValues).append(')');
		return returnValue;
	}

	/**
	 * Columns and tables are joined by a bare comma, and no columns gives "*". Example: tables {a,
	 * null, b}, columns null, expressions {"x=1", "y=2"} gives "select * from a,b where x=1 and
	 * y=2".
	 */
	public StringBuffer composeQuery(String[] tables, String[] columns,
			String[] expressions, StringBuffer dest) {
		StringBuffer returnValue = dest;
		if(returnValue == null){
			returnValue = new StringBuffer();
		}else{
			returnValue.setLength(0);
		}
		returnValue.append(QUERY_COMMAND).append(' ');
		if(columns != null && columns.length > 0){
			for(int i=0; i < columns.length; i++){
				if(i > 0)returnValue.append(COLUMN_SEPARATOR);
				returnValue.append(columns[i]);
			}
		}else{
			returnValue.append('*');
		}
		returnValue.append(' ');
		returnValue.append(FROM_CLAUSE);
		returnValue.append(' ');
		boolean somethingAdded = false;
		for(int i=0; i < tables.length; i++){
			if(tables[i] != null){
				if(somethingAdded)returnValue.append(TABLE_SEPARATOR);
				returnValue.append(tables[i]);
				somethingAdded = true;
			}
		}
		if(expressions != null && expressions.length > 0){
			returnValue.append(' ');
			returnValue.append(WHERE_CLAUSE);
			returnValue.append(' ');
			somethingAdded = false;
			// Conditions are joined with EXPRESSION_SEPARATOR, " and ".
			for(int i=0; i < expressions.length; i++){
				if(expressions[i] != null){
					if(somethingAdded)returnValue.append(EXPRESSION_SEPARATOR);
					returnValue.append(expressions[i]);
					somethingAdded = true;
				}
			}
		}
		return returnValue;
	}

	/**
	 * With no types, every value is quoted as a string: fields {n}, newValues {"5"} gives "update
	 * t set n = '5'".
	 */
	public StringBuffer composeUpdate(String table,
			String[] fields, String[] newValues, StringBuffer dest) {
		return pComposeUpdate(table, fields, null, newValues, dest);
	}

	/**
	 * Appends "update table set field = value, ..." to dest, or to a new buffer when dest is null.
	 * Null values are left out; with null types each value goes through toDbValue(String).
	 */
	private StringBuffer pComposeUpdate(String table, String[] fields, String[] types,
			String[] newValues, StringBuffer dest) {
		StringBuffer returnValue = dest;
		if(returnValue == null)returnValue = new StringBuffer();
		returnValue.append(UPDATE_COMMAND).append(' ');
		returnValue.append(table).append(' ');
		returnValue.append(SET_CLAUSE).append(' ');
		boolean somethingAdded = false;
		// newValues is read at each index of fields, so it must be at least as long. With types
		// {LONG, LONG}, fields {x, y} and newValues {"5", null}, the result is "update t set x =
		// 5".
		for(int index=0; index < fields.length; index++){
			if(newValues[index] != null){
				if(somethingAdded)returnValue.append(',').append(' ');
				returnValue.append(fields[index]).append(" = ");
				returnValue.append((types == null) ? toDbValue(newValues[index])
						: toDbValue(newValues[index], types[index]));
				somethingAdded = true;
			}
		}
		return returnValue;
	}
	
	/**
	 * Comparison is exact and case-sensitive, so "long" matches no descriptor.
	 */
	private String pGetOracleType(String typeIdentifier){
			String returnValue = null;
			// Returns null for any unlisted descriptor, and a null typeIdentifier throws
			// NullPointerException.
			if(typeIdentifier.equals(PRIMARY_KEY)){
				returnValue = ORACLE_TYPE_FOR_PRIMARYKEY;
			}else if(typeIdentifier.equals(LONG)){
				returnValue = ORACLE_TYPE_FOR_LONG;
			}else if(typeIdentifier.equals(DOUBLE)){
				returnValue = ORACLE_TYPE_FOR_DOUBLE;
			}else if(typeIdentifier.equals(SHORT_STRING)){
				returnValue = ORACLE_TYPE_FOR_SHORT_STRING;
			}else if(typeIdentifier.equals(BOOLEAN)){
				returnValue = ORACLE_TYPE_FOR_BOOLEAN;
			}else if(typeIdentifier.equals(STRING)){
				returnValue = ORACLE_TYPE_FOR_STRING;
			}else if(typeIdentifier.equals(BLOB)){
				returnValue = ORACLE_TYPE_FOR_BLOB;
			}else if(typeIdentifier.equals(MEMO)){
				returnValue = ORACLE_TYPE_FOR_MEMO;
			}
			return returnValue;
	}

	public boolean toBooleanField(String dbReturnedStringValue) throws ParseException {
		// Any non-zero value counts as true; non-integer text throws ParseException.
		Integer i = null;
		try{
			// Integer.valueOf takes an optional sign but no spaces or decimals, so "-3" gives true
			// while " 1" or "1.0" ends in ParseException with offset 0.
			i = Integer.valueOf(dbReturnedStringValue);
		}catch(NumberFormatException nfe){
			throw new ParseException(dbReturnedStringValue, 0);
		}
		return (i.intValue()==0)?false:true;
	}

	/**
	 * String.valueOf gives Java's form, such as 1.0E10 for ten billion, written unquoted.
	 */
	public String toDbValue(double number) {
		String returnValue = String.valueOf(number);
		return returnValue;
	}

	public String toDbValue(float number) {
		String returnValue = String.valueOf(number);
		return returnValue;
	}

	public String toDbValue(int number) {
		String returnValue = String.valueOf(number);
		return returnValue;
	}

	public String toDbValue(long number) {
		String returnValue = String.valueOf(number);
		return returnValue;
	}
	
	/**
	 * O'Brien becomes 'O''Brien'. A null value is appended as the text null, giving 'null', which
	 * toStringField turns back into an empty string.
	 */
	public String toDbValue(String value) {
		StringBuffer returnValue = new StringBuffer();
		if(ORACLE_SPECIFIC_STRING_IDENTIFIER != null)
			returnValue.append(ORACLE_SPECIFIC_STRING_IDENTIFIER);
		// embedded quotes are doubled so the value cannot end the literal
		returnValue.append(value == null ? null : value.replace("'", "''"));
		if(ORACLE_SPECIFIC_STRING_IDENTIFIER != null)
			returnValue.append(ORACLE_SPECIFIC_STRING_IDENTIFIER);
		return returnValue.toString();
	}

	/**
	 * BOOLEAN uses Boolean.valueOf, true only for "true" in any case, so "yes" gives 0;
	 * PRIMARY_KEY and LONG must parse as a long or NumberFormatException is thrown; DOUBLE is
	 * parsed and rewritten, so "5" gives 5.0. BLOB and any other descriptor give null, and a null
	 * fieldType throws NullPointerException.
	 */
	public String toDbValue(String value, String fieldType) {
		String returnValue = null;
		if(fieldType.equals(BOOLEAN)){
			returnValue = toDbValue(Boolean.valueOf(value).booleanValue());
		}else if(fieldType.equals(PRIMARY_KEY) || fieldType.equals(LONG)){
			returnValue = toDbValue(Long.valueOf(value).longValue());
		}else if(fieldType.equals(SHORT_STRING) || fieldType.equals(STRING) || fieldType.equals(MEMO)){
			returnValue = toDbValue(value);
		}else if(fieldType.equals(DOUBLE)){
			returnValue = toDbValue(Double.valueOf(value).doubleValue());
		}
		return returnValue;
	}

	public String toDbValue(boolean flag) {
		String returnValue = (flag)?ORACLE_SPECIFIC_TRUE_VALUE:ORACLE_SPECIFIC_FALSE_VALUE;
		return returnValue;
	}

	public double toDoubleField(String fieldValue) {
		double returnValue = Double.valueOf(fieldValue).doubleValue();
		return returnValue;
	}

	public long toLongField(String fieldValue) {
		long returnValue = Long.valueOf(fieldValue).longValue();
		return returnValue;
	}

	/**
	 * Drops the first and last character, the quotes added by toDbValue(String): 'abc' gives abc.
	 * Quotes doubled inside stay doubled, and a value shorter than two characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String toStringField(String dbValue) {
		// String.valueOf(null) -> "null".
		String returnValue = dbValue.substring(1,(dbValue.length()-1));
		if(returnValue.equalsIgnoreCase("null")){
			returnValue = "";
		}
		return returnValue;
	}

	public StringBuffer composeDrop(String tableName, StringBuffer dest) {
		StringBuffer returnValue = dest;
		if(returnValue == null)returnValue = new StringBuffer();
		returnValue.append(DROP_COMMAND).append(' ');
		returnValue.append(tableName);
		return returnValue;
	}

	public StringBuffer composeUpdate(String table, String[] fields,
			String[] types, String[] newValues, StringBuffer dest) {
		return pComposeUpdate(table, fields, types, newValues, dest);
	}

	/**
	 * Name s with 1 and 1 gives "create sequence s START WITH 1 INCREMENT BY 1 ", ending in a
	 * space.
	 */
	public StringBuffer composeCreateSequence(String name, long initialValue, long increment, StringBuffer destination){
		StringBuffer returnValue = destination;
		if(returnValue == null)returnValue = new StringBuffer();
		returnValue.append(CREATE_SEQUENCE_COMMAND).append(' ');
		returnValue.append(name).append(' ');
		returnValue.append(STARTS_CLAUSE).append(' ');
		returnValue.append(initialValue).append(' ');
		returnValue.append(INCREMENT_CLAUSE).append(' ');
		returnValue.append(increment).append(' ');
		return returnValue;
	}

	/**
	 * columns, types and defaultValues are matched by index; a column with a null name or type is
	 * skipped and defaultValues may be null as a whole. Example: columns {id, f}, types {LONG,
	 * BOOLEAN}, defaults {null, "true"} gives "create table t (id NUMBER,f NUMBER(1) default 1)".
	 */
	public StringBuffer composeCreateTable(String tableName,
			String[] columns, String[] types, String[] defaultValues, StringBuffer destination) {
		StringBuffer returnValue = destination;
		if(returnValue == null)returnValue = new StringBuffer();
		returnValue.append(CREATE_TABLE_COMMAND).append(' ');
		returnValue.append(tableName);
		returnValue.append(' ');
		returnValue.append('(');
		boolean somethingAdded = false;
		for(int index=0; index < columns.length; index++){
			if(columns[index] != null && types[index] != null){
				if(somethingAdded)returnValue.append(',');
				String name = columns[index];
				String type = pGetOracleType(types[index]);
				returnValue.append(name).append(' ');
				returnValue.append(type);
				if(defaultValues != null && defaultValues[index]!=null){
					String defaultValue = toDbValue(defaultValues[index], types[index]);
					returnValue.append(' ');
					returnValue.append(DEFAULT_CLAUSE);
					returnValue.append(' ');
					returnValue.append(defaultValue);
				}
				somethingAdded = true;
			}
		}
		returnValue.append(')');
		return returnValue;
	}
}
