package org.ixvevel.jdbc;

import java.text.ParseException;

/** fully descriptive interface for generating SQL statements.
 * Allows developers to implement their own engine for custom DBMS sintax
 */
public interface SqlFactory {

  /** Type descriptor for fields that serve as primary key.
   * In the case of Oracle, it is mapped to ROWID*/
  public static final String PRIMARY_KEY = "PRIMARY";

  /** Type descriptor for long integer fields */
  public static final String LONG = "LONG";

  /** Type descriptor for floating point fields. E.g.: double, float */
  public static final String DOUBLE = "DOUBLE";

  /** Type descriptor for fields that can only hold TRUE or FALSE values */
  public static final String BOOLEAN = "BOOLEAN";

  /** Type descriptor for short string fields. */
  public static final String SHORT_STRING = "SHORT_STRING";

  /** Type descriptor for long string fields. */
  public static final String STRING = "STRING";

  /** Type descriptor for text field. E.g.: a memo field or notes field. */
  public static final String MEMO = "MEMO";

  /** Type descriptor for blob fields. */
  public static final String BLOB = "BLOB";

  /** Builds a string for adding a single column to given table.
   *
   * @param tableName String
   * @param columnName String
   * @param columnType String
   * @param defaultValue String
   * @param dest StringBuffer
   * @return StringBuffer
   */
  public StringBuffer composeAddColumn(String tableName, String columnName, String columnType,
		  String defaultValue, StringBuffer dest);

  public StringBuffer composeCreateTable(String tableName, String[] columns, String[] types,
                                         String[] defaultValues,
                                         StringBuffer destination);

  public StringBuffer composeQuery(String[] tables, String[] columns,
    String[] expressions,
    StringBuffer dest);

  public boolean toBooleanField(String dbReturnedStringValue)throws
    ParseException;

  public String toDbValue(String value);

  public String toDbValue(String value, String fieldType);

  public String toDbValue(boolean flag);

  public double toDoubleField(String fieldValue);

  public long toLongField(String fieldValue);

  public String toStringField(String dbValue);

  public StringBuffer composeDrop(String tableName, StringBuffer dest);

  public StringBuffer composeInsert(String tableName, String[] fields,
    String[] types, String[] values,
    StringBuffer destination);

  public StringBuffer composeUpdate(String table, String[] fields, String[] types,
                                    String[] newValues, StringBuffer dest);

  public StringBuffer composeCreateSequence(String name, long initialValue,long increment, StringBuffer destination);

}
