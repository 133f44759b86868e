/*
 * User types with a fixed int code; forValue searches values() for the matching code, so 1 gives
 * Surveyor and any other number throws.
 */
package jaltadex.surveytogo.services.proxy;

public enum eUserType
{
	Surveyor(1);

	private int intValue;

	private eUserType(int value)
	{
		intValue = value;
	}

	public int getValue()
	{
		return intValue;
	}

	/** throws for a value no type has */
	public static eUserType forValue(int value)
	{
		for (eUserType type : values())
		{
			if (type.intValue == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown user type " + value);
	}
}
