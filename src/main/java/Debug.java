/**
 * Diagnostics for the applets. Everything goes to System.err, the plug-in's Java console; a failed
 * assertion is reported and the caller carries on.
 */
public class Debug
{
	public static void Assert(boolean bCondition, String sMessage)
	{
		if (!bCondition)
			System.err.println("Assertion failed: " + sMessage);
	}

	public static void MessageBox(String sTitle, String sText)
	{
		System.err.println(sTitle + ": " + sText);
	}

	public static void TraceL1(String sText)
	{
		System.err.println(sText);
	}
}
