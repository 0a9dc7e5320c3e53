import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A page of a test's own, served by AsapServer on a free loopback port from the lists in
 * src/test/resources/lists, and opened in AppletHost as a user opens it.
 */
class Page
{
	static List<String> WORDS = lines("default");

	HttpServer m_server;
	// while a test holds this, the server answers nothing
	final Object m_hold = new Object();
	AppletHost m_host;

	Page(String sApplets, String sScript) throws Exception
	{
		File dir = Files.createTempDirectory("page").toFile();
		for (File gif : new File("web").listFiles())
			if (gif.getName().endsWith(".gif"))
				Files.copy(gif.toPath(), new File(dir, gif.getName()).toPath());
		String sPage = "<html><head><script>" + sScript + "</script></head><body>" + sApplets + "</body></html>";
		Files.write(new File(dir, "index.html").toPath(), sPage.getBytes(StandardCharsets.UTF_8));
		AsapServer asap = new AsapServer(dir, new File("src/test/resources/lists"));
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", exchange -> { synchronized (m_hold) { } asap.handle(exchange); });
		m_server.start();
		m_host = AppletHost.open(new URL("http://127.0.0.1:" + m_server.getAddress().getPort() + "/index.html"));
		// let the window's first focus land before the test drives the applets
		for (int i = 0; i < 40 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == null; i++)
			Thread.sleep(50);
		EventQueue.invokeAndWait(() -> { });
	}

	static List<String> lines(String sList)
	{
		try
		{
			return Files.readAllLines(new File("src/test/resources/lists/" + sList + ".txt").toPath());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	static String wheel(String sName, String sParams)
	{
		return "<applet code=\"WordWheel.class\" name=\"" + sName + "\" width=200 height=80>"
			+ "<param name=extdll value=\"/asap\"><param name=chunksize value=5>"
			+ "<param name=cachesize value=10>" + sParams + "</applet>";
	}

	static String box(String sName, String sParams)
	{
		return "<applet code=\"EditBox.class\" name=\"" + sName + "\" width=200 height=30>" + sParams + "</applet>";
	}

	static String param(String sName, String sValue)
	{
		return "<param name=\"" + sName + "\" value=\"" + sValue + "\">";
	}

	WordWheel wheel(String sName)
	{
		return (WordWheel) m_host.getApplet(sName);
	}

	EditBox box(String sName)
	{
		return (EditBox) m_host.getApplet(sName);
	}

	NotifyTextField field(String sName)
	{
		return (NotifyTextField) box(sName).getComponent(0);
	}

	ElementCache cache(String sName)
	{
		return (ElementCache) find(wheel(sName), ElementCache.class, new int[] { 0 });
	}

	/**
	 * The scrollbar's buttons are Up, PageUp, PageDown and Down, top to bottom.
	 */
	ImageButton button(String sName, int nButton)
	{
		return (ImageButton) find(wheel(sName), ImageButton.class, new int[] { nButton });
	}

	private static Component find(Container parent, Class type, int[] nIndex)
	{
		for (Component c : parent.getComponents())
		{
			if (type.isInstance(c) && nIndex[0]-- == 0)
				return c;
			Component found = (c instanceof Container ? find((Container) c, type, nIndex) : null);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * What the page's script function returns, such as what a hook was given.
	 */
	String script(String sFunction)
	{
		return (String) m_host.call(sFunction, new Object[0]);
	}

	static void post(Component c, int nId, int nKey)
	{
		c.postEvent(new Event(c, System.currentTimeMillis(), nId, 0, 0, nKey, 0));
	}

	/**
	 * Down, Down, Up, then PgDn on a component that drives the wheel; gives the rows a page moves.
	 */
	static int stepAndPage(Component c, WordWheel wheel)
	{
		post(c, Event.KEY_ACTION, Event.DOWN);
		post(c, Event.KEY_ACTION, Event.DOWN);
		post(c, Event.KEY_ACTION, Event.UP);
		assertEquals(1, index(wheel));
		post(c, Event.KEY_ACTION, Event.PGDN);
		int nRows = index(wheel) - 1;
		assertTrue(nRows > 1);
		return nRows;
	}

	static int index(WordWheel wheel)
	{
		return WORDS.indexOf(wheel.GetCurrent());
	}

	/**
	 * Polls for a value, within a bound, past SeekTimer's pause.
	 */
	static void waitFor(Object expected, Callable actual) throws Exception
	{
		for (int i = 0; i < 60 && !expected.equals(actual.call()); i++)
			Thread.sleep(50);
		assertEquals(expected, actual.call());
	}

	void close()
	{
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			f.dispose();
		m_server.stop(0);
	}
}
