/*
 * Holds one misc-data row's XML text in a public field.
 */
package jaltadex.surveytogo.managers.extras;

/**
 * One stored misc-data row.
 */
public class BaseMiscData
{
	public String DataXML;
}
