/*
 * Maps client types to numeric codes and back, through a static map that each constructor fills.
 */
package jaltadex.surveytogo.logic;

import java.util.HashMap;

public enum eClientTypes implements IJaltadexEnum {
	None(0), Web(1), PC(2), PDA(4), MobileWeb(8), SmartPhone(16), Android(32), Xamarin(64);

	private int intValue;
	private static java.util.HashMap<Integer, eClientTypes> mappings;

	/**
	 * Created lazily because enum constants are built before static initializers run.
	 */
	private static synchronized java.util.HashMap<Integer, eClientTypes> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, eClientTypes>();
		}
		return mappings;
	}

	private eClientTypes(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	@Override
	public int getValue() {
		return intValue;
	}

	@Override
	public eClientTypes forValue(int value) {
		return getMappings().get(value);
	}
}
