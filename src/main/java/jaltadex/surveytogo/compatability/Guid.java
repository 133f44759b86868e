/*
 * An immutable value type whose equality and hashing go to the wrapped UUID, so two Guids parsed
 * from the same text in upper and lower case are equal.
 */
package jaltadex.surveytogo.compatability;

import java.io.Serializable;
import java.util.UUID;

/**
 * A .NET style Guid over java.util.UUID; its text is the lower case 8-4-4-4-12 form.
 */
public final class Guid implements Serializable
{
	public static final Guid Empty = new Guid(new UUID(0, 0));

	private final UUID mValue;

	private Guid(UUID inValue)
	{
		mValue = inValue;
	}

	/** parses the 8-4-4-4-12 text; throws IllegalArgumentException on anything else */
	public Guid(String inText)
	{
		// Surrounding whitespace is trimmed, so a value read with a trailing newline still parses;
		// a null text throws NullPointerException.
		this(UUID.fromString(inText.trim()));
	}

	public static Guid NewGuid()
	{
		return new Guid(UUID.randomUUID());
	}

	@Override
	public boolean equals(Object inOther)
	{
		return inOther instanceof Guid && mValue.equals(((Guid) inOther).mValue);
	}

	@Override
	public int hashCode()
	{
		return mValue.hashCode();
	}

	@Override
	public String toString()
	{
		return mValue.toString();
	}
}
