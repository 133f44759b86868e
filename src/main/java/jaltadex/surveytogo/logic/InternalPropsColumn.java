/*
 * Stores values as one JSON object keyed by enum constant name, and reads them back typed through
 * GetColumnType. Subclasses only say which type each column has. toString gives the JSON text to
 * store, and the copy constructor round-trips through that text, so the copy shares no object with
 * its source.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.Guid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed values kept in one text column as a JSON object keyed by the column's enum name. Each
 * value is read as the type GetColumnType gives its column; a column with no type reads null.
 */
public abstract class InternalPropsColumn
{
	private final JSONObject mValues;

	/** null, empty or malformed text gives no values */
	public InternalPropsColumn(String inValues)
	{
		JSONObject values;
		try
		{
			values = new JSONObject(inValues);
		}
		catch (Exception ex)
		{
			values = new JSONObject();
		}
		mValues = values;
	}

	public InternalPropsColumn(InternalPropsColumn inClone)
	{
		this(inClone.toString());
	}

	@SuppressWarnings("rawtypes")
	public abstract Class GetColumnType(Enum inColumnEnum);

	/** the value as its column's type, or null when unset, untyped or not of that type */
	@SuppressWarnings("rawtypes")
	public Object GetValue(Enum inColumn)
	{
		Class type = GetColumnType(inColumn);
		String name = inColumn.name();
		if (type == null || !mValues.has(name))
		{
			return null;
		}
		try
		{
			// The JSON getters coerce, so a stored "true" string reads as Boolean true and 3.0 as
			// Integer 3; a value that cannot convert throws, and the catch returns null.
			if (type == Boolean.class)
			{
				return mValues.getBoolean(name);
			}
			if (type == Integer.class)
			{
				return mValues.getInt(name);
			}
			if (type == Long.class || type == long.class)
			{
				return mValues.getLong(name);
			}
			if (type == Double.class)
			{
				return mValues.getDouble(name);
			}
			if (type == Guid.class)
			{
				return new Guid(mValues.getString(name));
			}
			// String, and any type not matched above, falls back to the value's text.
			return mValues.getString(name);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/** null removes the value */
	public void SetValue(Enum inColumn, Object inValue)
	{
		try
		{
			// A Guid is stored as its text so that GetValue can parse it back.
			mValues.put(inColumn.name(), inValue instanceof Guid ? inValue.toString() : inValue);
		}
		catch (JSONException ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}

	@Override
	public String toString()
	{
		return mValues.toString();
	}
}
