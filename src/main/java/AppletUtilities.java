import java.applet.Applet;
import java.awt.Color;

/**
 * Reads an applet's page parameters. A missing or unreadable value gives the default; colours are
 * hex RGB as in HTML pages, with or without a leading '#'.
 */
public class AppletUtilities
{
	private Applet m_applet = null;

	public void init(Applet applet)
	{
		m_applet = applet;
	}

	public String getStringParameter(String sName, String sDefault)
	{
		String sValue = m_applet.getParameter(sName);

		return (sValue == null ? sDefault : sValue);
	}

	public int getIntParameter(String sName, int nDefault)
	{
		String sValue = m_applet.getParameter(sName);

		try
		{
			if (sValue != null)
				return Integer.parseInt(sValue.trim());
		}
		catch (NumberFormatException e) { }

		return nDefault;
	}

	public Color getColorParameter(String sName, Color cDefault)
	{
		String sValue = m_applet.getParameter(sName);

		try
		{
			if (sValue != null)
			{
				sValue = sValue.trim();
				if (sValue.startsWith("#"))
					sValue = sValue.substring(1);

				return new Color(Integer.parseInt(sValue, 16));
			}
		}
		catch (NumberFormatException e) { }

		return cDefault;
	}
}
