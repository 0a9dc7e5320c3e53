/*
 * Drives an EditBox applet tied to a WordWheel by its wordwheel parameter, posting key, focus and
 * action events to the box's text field and checking where the wheel lands, what the text becomes,
 * or what a page hook received. LOG gives each page a log function that a hook calls with its
 * arguments and a received function that returns them joined with commas, read back through
 * Page.script. A test that opens a second page closes the first itself, and PageCase closes the
 * last one.
 */
import java.awt.Event;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EditBoxTest extends PageCase
{
	/**
	 * received returns the last logged arguments as one comma-joined string, so six hook arguments
	 * compare as one value such as "fern,x fern y,2,5,5,5".
	 */
	private static final String LOG =
		"var got; function log(a) { got = Array.prototype.join.call(a, ','); } function received() { return got; }";

	private NotifyTextField open(String sBoxParams, String sScript) throws Exception
	{
		// The box comes first on the page and names the wheel, whose query "*" lists the whole
		// default list.
		m_page = new Page(Page.box("box", Page.param("wordwheel", "wheel") + sBoxParams)
			+ Page.wheel("wheel", Page.param("query", "*")), LOG + sScript);
		return m_page.field("box");
	}

	/**
	 * Leaves an empty selection at nCaret and posts a key release for the character before it, so
	 * nCaret must be at least 1: " co" with caret 3 posts 'o'.
	 */
	private static void type(NotifyTextField field, String sText, int nCaret)
	{
		field.setText(sText);
		field.select(nCaret, nCaret);
		Page.post(field, Event.KEY_RELEASE, sText.charAt(nCaret - 1));
	}

	private static void enter(NotifyTextField field)
	{
		// Posts the action event a text field sends on Enter, carrying the current text.
		field.postEvent(new Event(field, Event.ACTION_EVENT, field.getText()));
	}

	@Test
	public void typingSeeksTheWordAroundTheCaretAfterThePause() throws Exception
	{
		NotifyTextField field = open("", "");
		type(field, " co", 3);
		// Polled, because the seek starts only after SeekTimer's pause; "co" lands on "cobalt".
		Page.waitFor("cobalt", m_page.wheel("wheel")::GetCurrent);
	}

	@Test
	public void theSeekHookGetsTheWordTheTextAndTheBoundsInstead() throws Exception
	{
		NotifyTextField field = open(Page.param("seekhook", "seeking"),
			"function seeking(w, t, ws, we, ss, se) { document.wheel.Seek(w); log(arguments); }");
		type(field, "x fern y", 5);
		// The hook's arguments in order: the word, the text, two word bounds and the selection's
		// start and end.
		Page.waitFor("fern,x fern y,2,5,5,5", () -> m_page.script("received"));
		assertEquals("fern", m_page.wheel("wheel").GetCurrent());
	}

	@Test
	public void focusShowsTheFirstPageOfTheBoxsQueryOrCallsTheFocusHook() throws Exception
	{
		NotifyTextField field = open(Page.param("query", "e*"), "");
		Page.post(field, Event.GOT_FOCUS, 0);
		assertEquals("eagle", m_page.wheel("wheel").GetCurrent());
		m_page.close();

		field = open(Page.param("query", "e*") + Page.param("focushook", "focused"),
			"function focused() { log(arguments); }");
		field.setText("ab");
		field.select(2, 2);
		Page.post(field, Event.GOT_FOCUS, 0);
		// With a focus hook the box's "e*" query isn't applied: the wheel stays on "acorn", its
		// own query's first element.
		assertEquals(",ab,0,1,2,2", m_page.script("received"));
		assertEquals("acorn", m_page.wheel("wheel").GetCurrent());
	}

	@Test
	public void navigationKeysMoveTheWordWheel() throws Exception
	{
		NotifyTextField field = open("", "");
		WordWheel wheel = m_page.wheel("wheel");
		// stepAndPage leaves the wheel at 1 + nRows, and one page down and back returns it there.
		int nRows = Page.stepAndPage(field, wheel);
		Page.post(field, Event.KEY_ACTION, Event.PGDN);
		Page.post(field, Event.KEY_ACTION, Event.PGUP);
		assertEquals(1 + nRows, Page.index(wheel));
	}

	@Test
	public void enterReplacesTheWordAroundTheCaretOrAppendsAtCaretZero() throws Exception
	{
		NotifyTextField field = open("", "");
		type(field, " co y", 3);
		Page.waitFor("cobalt", m_page.wheel("wheel")::GetCurrent);
		enter(field);
		// With caret 3 in " co y" the word "co" is replaced whole, leaving " cobalt y".
		assertEquals(" cobalt y", field.getText());

		field.setText("ab");
		field.select(0, 0);
		enter(field);
		// At caret 0 there is no word to replace, so the wheel's current "cobalt" is appended:
		// "ab" becomes "abcobalt".
		assertEquals("abcobalt", field.getText());
	}

	@Test
	public void theSelectHooksResultIsInsertedAndTheInsertHooksBecomesTheText() throws Exception
	{
		NotifyTextField field = open(Page.param("selecthook", "upper"),
			"function upper(w, t) { return w.toUpperCase(); }");
		field.setText("x co");
		field.select(4, 4);
		enter(field);
		// The hook's result, not the wheel's "acorn", takes the place of "co".
		assertEquals("x CO", field.getText());
		m_page.close();

		field = open(Page.param("inserthook", "inserting"),
			"function inserting(w, t, ws, we, ss, se) { log(arguments); return t + '|' + w; }");
		field.setText("x co");
		field.select(4, 4);
		enter(field);
		// No seek ran, so the word the insert hook gets is the wheel's first element "acorn"; its
		// return value becomes the box's whole text.
		assertEquals("acorn,x co,2,3,4,4", m_page.script("received"));
		assertEquals("x co|acorn", m_page.box("box").GetText());
	}
}
