/*
 * Stores a List<String> entity field as one JSON text column through ORMLite, using the shared
 * Gson instance from CommonUtil. On write, javaToSqlArg serializes the list to a JSON string. On
 * read, resultToSqlArg fetches the column as a string and sqlArgToJava parses it back into a
 * List<String>.
 */
package com.selterio.common;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

public class ORMLiteStringList extends BaseDataType {

	/**
	 * getSingleton returns this one shared instance.
	 */
	private static final ORMLiteStringList singleTon = new ORMLiteStringList();

	public ORMLiteStringList(SqlType sqlType, Class<?>[] classes) {
		super(sqlType, classes);
	}

	public static ORMLiteStringList getSingleton() {
		return singleTon;
	}

	private ORMLiteStringList() {
		super(SqlType.LONG_STRING, new Class<?>[] { Date.class });
	}

	/**
	 * The list is stored as a JSON string.
	 */
	@Override
	public SqlType getSqlType() {
		return SqlType.LONG_STRING;
	}

	/**
	 * @see com.j256.ormlite.field.FieldConverter#sqlArgToJava(com.j256.ormlite.field.FieldType, java.lang.Object, int)
	 */
	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
		Object data = null;
		try {
			Type listType = new TypeToken<List<String>>() {
			}.getType();
			// Any failure here, such as a non-string argument or malformed JSON, is swallowed and
			// the field is read as null.
			data = CommonUtil.getGson().fromJson((String) sqlArg, listType);
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * @see com.j256.ormlite.field.FieldConverter#javaToSqlArg(com.j256.ormlite.field.FieldType, java.lang.Object)
	 */
	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
		// Gson writes a null list as the text "null", and reading that back yields null, so null
		// round-trips.
		return CommonUtil.getGson().toJson(javaObject);
	}

	/**
	 * @see com.j256.ormlite.field.FieldConverter#parseDefaultString(com.j256.ormlite.field.FieldType, java.lang.String)
	 */
	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
		// The default string is handed back unparsed, so a column default has to be JSON text
		// already.
		return defaultStr;
	}

	/**
	 * @see com.j256.ormlite.field.FieldConverter#resultToSqlArg(com.j256.ormlite.field.FieldType,
	 *      com.j256.ormlite.support.DatabaseResults, int)
	 */
	@Override
	public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
		return results.getString(columnPos);
	}

}
