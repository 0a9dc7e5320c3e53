import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Rapid Entry Word Wheel.
 *
 * The WordWheel deals with elements, displayed in a list in a scrolling canvas.
 *
 * When an element is selected, its text is passed to the select hook script
 * method if one is set, otherwise it is inserted into the attached edit box.
 */
public class WordWheel extends Applet
{
	private final String		m_backgroundParam = "background";

	private final String		m_buttonParam = "buttoncolor";
	private final String		m_scrollParam = "scrollcolor";
	private final String		m_borderParam = "bordercolor";
	private final String		m_textParam = "textcolor";
	private final String		m_selectParam = "selectcolor";
	private final String		m_selectTextParam = "selecttextcolor";
	private final Color			m_defaultBackground = Color.white;
	private final Color			m_defaultButton = Color.darkGray;
	private final Color			m_defaultScroll = Color.lightGray;
	private final Color			m_defaultBorder = Color.black;
	private final Color			m_defaultText = Color.black;
	private final Color			m_defaultSelect = Color.lightGray;
	private final Color			m_defaultSelectText = Color.black;

	private final String		m_fontNameParam = "fontname";
	private final String		m_fontSizeParam = "fontsize";
	private final String		m_defaultFontName = "dialog";
	private final int			m_defaultFontSize = 14;

	private final String		m_cacheParam = "cachesize";
	private final String		m_chunkParam = "chunksize";

	private final String		m_domainParam = "domain";
	private final String		m_queryParam = "query";
	private final String		m_serverParam = "extdll";
	private final String		m_selectHookParam = "selecthook";
	private final String		m_selectableParam = "selectable";

	private final String		m_editBoxParam = "editbox";


	private AppletUtilities		m_utilities = new AppletUtilities ();
	private ElementCache		m_elementListCache = null;
	private ElementServer		m_elementServer = null;
	private ThumblessScrollbar	m_scrollBar = null;
	private String				m_sSelectHook = null;
	private EditBox				m_editBox = null;
	private String				m_sEditBox = null;


   public String GetCurrent()
   {
	  return m_elementListCache.getSelectedItem ();
   }


   private EditBox GetEditBox ()
   {
	  // If editbox to be found but not yet fetched
	  if (m_editBox == null && m_sEditBox != null)
	  {
		 // Try to find it by name.
		 m_editBox = GetEditBox (m_sEditBox);
		 // The name is cleared after a single lookup, so a failed search is not repeated and later
		 // calls return null until SetEditBox is called.
		 m_sEditBox = null;
	  }

	  return m_editBox;
   }


   private EditBox GetEditBox (String sName)
   {
	  EditBox result = null;
	  // Null when no applet has that name; an applet that is not an EditBox also gives null.
	  Applet applet = getAppletContext ().getApplet (sName);

	  // If can use named applet as editbox.
	  if (applet != null && applet instanceof EditBox)
	  {
		 result = (EditBox) applet;
	  }
	  // Else drop through and return null

	  return result;
   }


   public void LineDown()
   {
	  m_elementListCache.lineDown ();
   }


   public void LineUp()
   {
	  m_elementListCache.lineUp ();
   }


   public void PageDown ()
   {
	  m_elementListCache.pageDown ();
   }


   public void PageUp ()
   {
	  m_elementListCache.pageUp ();
   }


   /**
    * Find item that begins with passed string.
    */
   public void Seek (String sText)
   {
	  // Null text is ignored.
	  if (sText != null)
	  {
		 m_elementListCache.Seek (sText);
	  }
   }


   /**
    * DHTML nastiness to allow script to set our domain parameter.
    */
   public void SetDomain (String sDomain)
   {
	  // Only valid after init, because the server is created in initForm.
	  m_elementServer.SetDomain (sDomain);
   }


   /**
    * Direct method of specifying an editbox, for callers who know how.
    */
   public void SetEditBox (EditBox box)
   {
	  m_editBox = box;
   }


   /**
    * DHTML hook to allow script to provide name of attached editbox.
    */
   public void SetEditBox (String sName)
   {
	  // Search for & store reference to active editbox.
	  m_editBox = GetEditBox (sName);
   }


   /**
    * DHTML nastiness to allow script to set our query parameter.
    */
   public void SetQuery (String sQuery)
   {
	  m_elementServer.SetQuery (sQuery);

	  // Kill previous query.
	  m_elementListCache.clear ();
   }


   public void SetSelectHook (String sName)
   {
	  // Save name of the script method called when an element is selected.
	  m_sSelectHook = sName;
   }


   /**
    * DHTML nastiness to allow script to tell us to go to home.
    */
   public void ToFirst()
   {
	  m_elementListCache.toFirst ();
   }


   public void ToLast()
   {
	  m_elementListCache.toLast ();
   }


   public String getAppletInfo()
   {
	  return "Name: WordWheel\r\n" +
			 "Author: Example Vendor\r\n";
   }


   public boolean handleEvent (Event e)
   {
	  switch (e.id)
	  {
		 case Event.ACTION_EVENT:
		 {
			String sElement = m_elementListCache.getSelectedItem ();

			if (sElement != null)
			{
			   // If we have a function to call for selected element.
			   if (m_sSelectHook != null)
			   {
				  // Run it.
				  JavaScript.CallMethod (this, m_sSelectHook, sElement);
			   }
			   // Else if we have an editbox to paste to.
			   else if (GetEditBox () != null)
			   {
				  // Append text.
				  m_editBox.Insert (sElement);
			   }
				return true;
			}
		 }
		 // An action with no selected item falls through to the default handling.
		 break;
		 case Event.KEY_ACTION:
		 {
			// Key actions, including those the scrollbar makes from button presses, go to the list
			// and are always consumed.
			m_elementListCache.postEvent (e);
			return true;
		 }
		 default:
			break;
	  }

	  return super.handleEvent (e);
   }


   public void init()
   {
	  m_utilities.init (this);

	  // Must run before usePageParams, which uses the cache, server and scrollbar created here.
	  initForm ();

	  usePageParams ();
   }


   private void initForm()
   {
	  m_elementServer = new ElementServer (getParameter ("ScriptName"));
	  m_elementServer.SetCodeBase (getCodeBase ());

	  m_elementListCache = new ElementCache ();

	  Font fnt;

	  fnt = new Font
				 (
					m_utilities.getStringParameter (m_fontNameParam, m_defaultFontName),
					Font.PLAIN,
					m_utilities.getIntParameter (m_fontSizeParam, m_defaultFontSize)
				 );

	  m_elementListCache.setFont (fnt);

	  m_scrollBar = new ThumblessScrollbar (this);

	  setLayout (new BorderLayout ());
	  add ("East", m_scrollBar);
	  add ("Center", m_elementListCache);
	  validate ();

	  // Temporary; usePageParams replaces it with the page's background colour.
	  m_elementListCache.setBackground (m_defaultBackground);
   }


   public void paintList (Graphics g)
   {
	  m_elementListCache.update (g);
   }


   /**
    * Paints without clearing the background first.
    */
   public void update (Graphics g)
   {
	  // Skips the default clear so the list does not flicker on repaint.
	  paint (g);
   }

   /**
    * Let page params change as much of the WordWheel's appearance and behaviour as possible.
    */
   private void usePageParams ()
   {
	  // Note: Fetch colors once only here.
	  Color cBackground = m_utilities.getColorParameter (m_backgroundParam, m_defaultBackground);
	  Color cButton     = m_utilities.getColorParameter (m_buttonParam, m_defaultButton);
	  Color cScroll     = m_utilities.getColorParameter (m_scrollParam, m_defaultScroll);
	  Color cBorder     = m_utilities.getColorParameter (m_borderParam, m_defaultBorder);
	  Color cText       = m_utilities.getColorParameter (m_textParam, m_defaultText);
	  Color cSelect     = m_utilities.getColorParameter (m_selectParam, m_defaultSelect);
	  Color cSelectText = m_utilities.getColorParameter (m_selectTextParam, m_defaultSelectText);

	  setBackground (cBackground);
	  m_elementListCache.setBackground (cBackground);
	  m_scrollBar.setBackground (cButton, cScroll);

	  // Missing chunk or cache sizes pass 0, and the same chunk size is then given to the server.
	  int iChunk = m_utilities.getIntParameter (m_chunkParam, 0);
	  int iCache = m_utilities.getIntParameter (m_cacheParam, 0);
	  // Selection stays on unless the parameter is given as 0; any nonzero value enables it.
	  boolean allowSelection = m_utilities.getIntParameter (m_selectableParam, 1) !=0 ;
	  m_elementListCache.init (m_elementServer, iChunk, iCache, allowSelection);
	  m_elementListCache.setColors (cBorder, cText, cSelect, cSelectText);

	  m_elementServer.SetChunkSize (iChunk);

	  // DHTML nastiness: Some or all of these params may change with the applet in place.
	  SetDomain (getParameter (m_domainParam));
	  m_elementServer.SetServer (getParameter (m_serverParam));
	  SetSelectHook (getParameter (m_selectHookParam));
   // SetQuery always clears the list, even for a null query; ToFirst runs only for a non-empty
   // one.
   String sQuery = getParameter (m_queryParam);
	  SetQuery (sQuery);
   if (sQuery != null && !sQuery.equals(""))
   	  ToFirst ();
	  String sEditBox = getParameter (m_editBoxParam);

	  // If the named applet is not found now, the lookup is put off until the first selection
	  // needs it.
	  if (sEditBox != null)
	  {
		 // Do best to make editbox connection now.
		 m_editBox = GetEditBox (sEditBox);

		 // If editbox not found.
		 if (m_editBox == null)
		 {
			// Remember its name, to try and get it only when we need it.
			m_sEditBox = sEditBox;
		 }
	  }
   }
}
