/*
 * Gives each kind of miscellaneous data a fixed integer code and maps codes back to constants.
 */
package jaltadex.surveytogo.managers.extras;

public enum eMiscDataType {
	    GPSLocation(1),
	    ServerLog(2);	

	    private int intValue;
	    private static java.util.HashMap<Integer, eMiscDataType> mappings;
	    
	    /**
	     * Created lazily because each constant's constructor registers itself while the enum is
	     * still initializing.
	     */
	    private static synchronized java.util.HashMap<Integer, eMiscDataType> getMappings() {
	        if (mappings == null) {
	            mappings = new java.util.HashMap<Integer, eMiscDataType>();
	        }
	        return mappings;
	    }

	    private eMiscDataType(int value) {
	        intValue = value;
	        getMappings().put(value, this);
	    }

	    public int getValue() {
	        return intValue;
	    }

	    /**
	     * Returns null for a code with no constant, such as 3.
	     */
	    public static eMiscDataType forValue(int value) {
	        return getMappings().get(value);
	    }	    
	}
