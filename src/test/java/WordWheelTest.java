/*
 * Opens WordWheel applets on pages of their own and drives them through key events on their
 * ElementCache, scrollbar button clicks, typed seeks and the script methods, checking the current
 * element against the served lists. Page.wheel sets a chunk size of 5 and a cache size of 10, so
 * moving far enough forces pages to be fetched and trimmed again. Positions are read as indexes
 * into the default list through Page.index, and page sizes are measured with Page.stepAndPage
 * rather than fixed.
 */
import java.awt.Color;
import java.awt.Event;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WordWheelTest extends PageCase
{
	private WordWheel open(String sParams) throws Exception
	{
		m_page = new Page(Page.wheel("wheel", Page.param("query", "*") + sParams), "");
		return m_page.wheel("wheel");
	}

	@Test
	public void showsTheFirstPageOfItsQueryFromTheDomainsList() throws Exception
	{
		m_page = new Page(Page.wheel("b", Page.param("query", "c*"))
			+ Page.wheel("colours", Page.param("query", "*") + Page.param("domain", "colours")), "");
		// No domain parameter means the default list, whose first "c" word is "cabin".
		assertEquals("cabin", m_page.wheel("b").GetCurrent());
		assertEquals("blue", m_page.wheel("colours").GetCurrent());
	}

	@Test
	public void pageParametersGiveColoursInHexWithOrWithoutHashAndDefaultsOtherwise() throws Exception
	{
		m_page = new Page(Page.wheel("wheel", Page.param("background", "ffffe0"))
			+ Page.box("box", Page.param("background", "#102030") + Page.param("textcolor", "blue")), "");
		assertEquals(new Color(0xffffe0), m_page.wheel("wheel").getBackground());
		assertEquals(new Color(0x102030), m_page.field("box").getBackground());
		// "blue" is not hex, so parsing fails and the text colour falls back to black.
		assertEquals(Color.black, m_page.field("box").getForeground());
	}

	@Test
	public void keysMoveTheCursorAndPageThroughTheWholeListWithASmallCache() throws Exception
	{
		WordWheel wheel = open("");
		ElementCache cache = m_page.cache("wheel");
		int nRows = Page.stepAndPage(cache, wheel);
		int nLast = Page.WORDS.size() - 1;
		// Each page down advances nRows, clamped at the last index; with nRows 3 and 20 words the
		// expected indexes run 4, 7, 10, 13, 16, then 19 ends the loop.
		for (int nExpected = 1 + nRows; nExpected < nLast; )
		{
			assertEquals(Page.WORDS.get(nExpected), wheel.GetCurrent());
			Page.post(cache, Event.KEY_ACTION, Event.PGDN);
			nExpected = Math.min(nExpected + nRows, nLast);
		}
		assertEquals(Page.WORDS.get(nLast), wheel.GetCurrent());

		// Paging back from the last index steps down nRows while above zero; in the same example
		// 16, 13, 10, 7, 4, 1, and one more page up reaches index 0.
		for (int nExpected = nLast - nRows; nExpected > 0; nExpected -= nRows)
		{
			Page.post(cache, Event.KEY_ACTION, Event.PGUP);
			assertEquals(Page.WORDS.get(nExpected), wheel.GetCurrent());
		}
		Page.post(cache, Event.KEY_ACTION, Event.PGUP);
		assertEquals(Page.WORDS.get(0), wheel.GetCurrent());
	}

	@Test
	public void stepsAndPagesBackFromTheEndKeepEachElementInItsPlace() throws Exception
	{
		// the cache trims the page behind the move; "Bath" stands two rows apart across a page edge
		List<String> words = Page.lines("dupes");
		WordWheel wheel = open(Page.param("domain", "dupes"));
		ElementCache cache = m_page.cache("wheel");
		Page.post(cache, Event.KEY_ACTION, Event.PGDN);
		// One page down from index 0 gives the rows a page moves.
		int nRows = words.indexOf(wheel.GetCurrent());
		Page.post(cache, Event.KEY_ACTION, Event.END);
		// Stepping up from the end through every element, then down again, checks that each
		// duplicate keeps its position as pages are fetched and trimmed.
		for (int i = words.size() - 2; i >= 0; i--)
		{
			Page.post(cache, Event.KEY_ACTION, Event.UP);
			assertEquals(words.get(i), wheel.GetCurrent());
		}
		for (int i = 1; i < words.size(); i++)
		{
			Page.post(cache, Event.KEY_ACTION, Event.DOWN);
			assertEquals(words.get(i), wheel.GetCurrent());
		}

		// the last row is the back page's first element when the page behind is fetched
		Page.post(cache, Event.KEY_ACTION, Event.PGUP);
		Page.post(cache, Event.KEY_ACTION, Event.PGUP);
		// Two pages up from the last row land 2 * nRows before it.
		assertEquals(words.get(words.size() - 1 - 2 * nRows), wheel.GetCurrent());
	}

	@Test
	public void endAndHomeShowTheLastAndFirstPages() throws Exception
	{
		WordWheel wheel = open("");
		Page.post(m_page.cache("wheel"), Event.KEY_ACTION, Event.END);
		// In the default list "lotus" is last, "lemon" just before it, and "acorn" first.
		assertEquals("lotus", wheel.GetCurrent());
		Page.post(m_page.cache("wheel"), Event.KEY_ACTION, Event.UP);
		assertEquals("lemon", wheel.GetCurrent());
		Page.post(m_page.cache("wheel"), Event.KEY_ACTION, Event.HOME);
		assertEquals("acorn", wheel.GetCurrent());
	}

	@Test
	public void scrollbarButtonsMoveTheListAndRepeatWhileHeld() throws Exception
	{
		WordWheel wheel = open("");
		// Button 3 is Down, moving to index 1; PageDown then reaches 1 + nRows, Up nRows, and
		// PageUp back to 0.
		press(3);
		assertEquals(1, Page.index(wheel));
		press(2);
		int nRows = Page.index(wheel) - 1;
		assertTrue(nRows > 1);
		press(0);
		assertEquals(nRows, Page.index(wheel));
		press(1);
		assertEquals(0, Page.index(wheel));

		ImageButton down = m_page.button("wheel", 3);
		Page.post(down, Event.MOUSE_DOWN, 0);
		// Holding Down repeats until at least index 4; after release the index must stay put.
		Page.waitFor(Boolean.TRUE, () -> Page.index(wheel) >= 4);
		Page.post(down, Event.MOUSE_UP, 0);
		Thread.sleep(100);
		int nHeld = Page.index(wheel);
		Thread.sleep(200);
		assertEquals(nHeld, Page.index(wheel));

		// a repeat still waiting for its page when the button is let go completes
		ImageButton pageDown = m_page.button("wheel", 2);
		Page.post(pageDown, Event.MOUSE_DOWN, 0);
		// Holding m_hold stalls the server, so a repeated page down waits for its page while the
		// button is released.
		synchronized (m_page.m_hold)
		{
			Thread.sleep(700);
			Page.post(pageDown, Event.MOUSE_UP, 0);
			nHeld = Page.index(wheel);
		}
		// Once the lock is released the waiting page arrives and moves the wheel one more page.
		Page.waitFor(nHeld + nRows, () -> Page.index(wheel));
	}

	/**
	 * A press and a release, one click without repeat.
	 */
	private void press(int nButton)
	{
		Page.post(m_page.button("wheel", nButton), Event.MOUSE_DOWN, 0);
		Page.post(m_page.button("wheel", nButton), Event.MOUSE_UP, 0);
	}

	@Test
	public void typingInTheListSeeksAfterThePause() throws Exception
	{
		WordWheel wheel = open("");
		Page.post(m_page.cache("wheel"), Event.KEY_PRESS, 'c');
		Page.post(m_page.cache("wheel"), Event.KEY_PRESS, 'o');
		Page.post(m_page.cache("wheel"), Event.KEY_PRESS, 'p');
		// The three keys form the seek key "cop", sought after the pause.
		Page.waitFor("copper", wheel::GetCurrent);
	}

	@Test
	public void enterAndDoubleClickInsertIntoTheEditBoxNamedLaterOnThePage() throws Exception
	{
		// The box comes after the wheel that names it.
		m_page = new Page(Page.wheel("wheel", Page.param("query", "*") + Page.param("editbox", "box"))
			+ Page.box("box", ""), "");
		ElementCache cache = m_page.cache("wheel");
		Page.post(cache, Event.KEY_ACTION, Event.DOWN);
		Page.post(cache, Event.KEY_PRESS, '\n');
		assertEquals("almond", m_page.box("box").GetText());

		Page.post(cache, Event.KEY_ACTION, Event.DOWN);
		// A double-click at (5, 2) falls on the top row; the text shows "acorn" appended after
		// "almond".
		Event click = new Event(cache, 0, Event.MOUSE_DOWN, 5, 2, 0, 0);
		click.clickCount = 2;
		cache.postEvent(click);
		assertEquals("almondacorn", m_page.box("box").GetText());
	}

	@Test
	public void theSelectHookGetsTheSelectedElementInstead() throws Exception
	{
		m_page = new Page(Page.wheel("wheel", Page.param("query", "*") + Page.param("editbox", "box")
			+ Page.param("selecthook", "picked")) + Page.box("box", ""),
			"function picked(e) { document.box.SetText('[' + e + ']'); }");
		// With a select hook the box text is what the hook set, "[acorn]", and nothing is
		// inserted.
		Page.post(m_page.cache("wheel"), Event.KEY_PRESS, '\n');
		assertEquals("[acorn]", m_page.box("box").GetText());
	}

	@Test
	public void scriptMethodsNarrowSwitchSeekAndAttach() throws Exception
	{
		m_page = new Page(Page.wheel("wheel", Page.param("query", "*")) + Page.box("box", ""), "");
		WordWheel wheel = m_page.wheel("wheel");
		// Narrowing to "d*" makes "desert" the last element; SetDomain(null) returns to the
		// default list for the seek.
		wheel.SetQuery("d*");
		wheel.ToLast();
		assertEquals("desert", wheel.GetCurrent());
		wheel.SetDomain("colours");
		wheel.SetQuery("*");
		wheel.ToFirst();
		assertEquals("blue", wheel.GetCurrent());
		wheel.SetDomain(null);
		wheel.Seek("gar");
		assertEquals("garden", wheel.GetCurrent());
		wheel.SetEditBox("box");
		Page.post(m_page.cache("wheel"), Event.KEY_PRESS, '\n');
		assertEquals("garden", m_page.box("box").GetText());
	}
}
