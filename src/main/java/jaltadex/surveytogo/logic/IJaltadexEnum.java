/*
 * forValue is an instance method, so it is called on any constant of the enum.
 */
package jaltadex.surveytogo.logic;

/**
 * An enum with an int value that maps back to its constant.
 */
public interface IJaltadexEnum
{
	int getValue();

	IJaltadexEnum forValue(int value);
}
