/*
 * Stand-in for the browser Java plug-in's LiveConnect class netscape.javascript.JSObject, which no
 * registry serves. Only the members that JavaScript calls are here. An applet's window is its
 * AppletContext: the browser stand-in, AppletHost, is both, and runs the page's script behind call.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject
{
	public static JSObject getWindow(Applet applet)
	{
		return (JSObject) applet.getAppletContext();
	}

	public abstract Object call(String methodName, Object[] args);
}
