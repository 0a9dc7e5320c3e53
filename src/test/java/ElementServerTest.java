/*
 * Checks how ElementServer and a WordWheel come through failure: no code base, a domain with no
 * list, a server stopped after the page loads, and seek keys with unusual characters. The first
 * test opens no Page, so PageCase's close has nothing to stop.
 */
import java.net.URL;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ElementServerTest extends PageCase
{
	@Test
	public void withoutACodeBaseTheRequestGivesCodebaseErrorAndAnEmptyReader() throws Exception
	{
		ElementServer server = new ElementServer("/asap");
		assertNull(server.GotoFirstPage().readLine());
		assertEquals(ElementServer.CODEBASE_ERROR, server.GetLastError());
	}

	@Test
	public void aServerErrorGivesItsNumberAndClearsTheLastCommand() throws Exception
	{
		m_page = new Page("", "");
		ElementServer server = new ElementServer("/asap");
		// Points at the page's own AsapServer; domain "nosuch" has no list there, so it answers
		// "error 2".
		server.SetCodeBase(new URL("http://127.0.0.1:" + m_page.m_server.getAddress().getPort() + "/"));
		server.SetDomain("nosuch");
		server.GotoFirstPage();
		assertEquals(2, server.GetLastError());
		assertEquals(ElementServer.COMMAND_NONE, server.GetLastCommand());
	}

	@Test
	public void aServerThatCantBeReachedLeavesTheListEmpty() throws Exception
	{
		m_page = new Page(Page.wheel("wheel", Page.param("query", "*")), "");
		WordWheel wheel = m_page.wheel("wheel");
		// Stopped after the page loaded, so every later fetch fails.
		m_page.m_server.stop(0);
		wheel.SetQuery("b*");
		wheel.ToFirst();
		assertNull(wheel.GetCurrent());
		wheel.PageDown();
		assertNull(wheel.GetCurrent());
	}

	@Test
	public void seekKeysReachTheServerIntact() throws Exception
	{
		m_page = new Page(Page.wheel("wheel", Page.param("query", "*") + Page.param("domain", "special")), "");
		WordWheel wheel = m_page.wheel("wheel");
		// Each key of the special list must come back unchanged as the current element, so it
		// survives the request's encoding.
		for (String sKey : Page.lines("special"))
		{
			wheel.Seek(sKey);
			assertEquals(sKey, wheel.GetCurrent());
		}
	}
}
