import java.applet.Applet;

import netscape.javascript.JSObject;

/**
 * Calls a function of the script on the applet's page through LiveConnect and returns its result.
 * A call that fails is reported and gives null.
 */
public class JavaScript
{
	public static Object CallMethod(Applet applet, String sMethod, Object arg)
	{
		Object[] args = { arg };

		return CallMethod(applet, sMethod, args);
	}

	public static Object CallMethod(Applet applet, String sMethod, Object[] args)
	{
		try
		{
			return JSObject.getWindow(applet).call(sMethod, args);
		}
		catch (Exception e)
		{
			Debug.Assert(false, "Script call " + sMethod + " failed: " + e);
			return null;
		}
	}
}
