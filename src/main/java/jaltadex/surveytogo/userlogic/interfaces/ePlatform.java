package jaltadex.surveytogo.userlogic.interfaces;

// Mimics a C# [Flags] enum: values are bit flags and can be combined.
public enum ePlatform
{
	Web(0x1),
	PC(0x2),
	PDA(0x4),
	MobileWeb(0x8),
	SmartPhone(0x10),
	Android(0x20),
	XAndroid(0x40),
	XIOS(0x80),
	XUWP(0x100),
	/**
	 * Composites must follow their parts in declaration order; here 0x40|0x80|0x100 gives 0x1C0.
	 */
	Xamarin(XAndroid.intValue | XIOS.intValue | XUWP.intValue),
	AllWindows(Web.intValue | PC.intValue | PDA.intValue | MobileWeb.intValue | SmartPhone.intValue ),
    AllJSEnabled(PC.intValue|Android.intValue|Xamarin.intValue),
	All(AllJSEnabled.intValue | AllWindows.intValue);

    ePlatform(int value)
    {
        intValue = value;
        // A later constant with an equal value would replace this one.
        ePlatform.getMappings().put(value, this);
    }

    private int intValue;
    private static java.util.HashMap<Integer, ePlatform> mappings;
    // Created lazily, since constants register themselves before static initializers run
    public static synchronized java.util.HashMap<Integer, ePlatform> getMappings()
    {
        if (mappings == null)
        {
            mappings = new java.util.HashMap<Integer, ePlatform>();
        }
        return mappings;
    }

    public int getValue()
    {
        return intValue;
    }

    public static ePlatform forValue(int value)
    {
        // Returns null for any value that is not exactly one declared constant, such as
        // Web|Android (0x21).
        return getMappings().get(value);
    }
}
