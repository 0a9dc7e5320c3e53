import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Applet holding one NotifyTextField that fills its area. The public methods forward to that
 * field, which is null until init() has run.
 */
public class EditBox extends Applet
{
    // name for the background color parameter
    private final String m_backgroundParam = "background";

    // name for the text color parameter
    private final String m_textParam = "textcolor";

    // color to use for background if page parameter not specified
    private final Color m_defaultBackground = Color.white;

    // color to use for text if page parameter not specified
    private final Color m_defaultText = Color.black;

    // name of the parameter for the font name
    private final String m_fontNameParam = "fontname";

    // name of the parameter for the font size
    private final String m_fontSizeParam = "fontsize";

    // default font name to use
    private final String m_defaultFontName = "serif";

    // default font size to use
    private final int m_defaultFontSize = 14;

    // name of the word wheel parameter
    private final String m_wordWheelParam = "wordwheel";

    // name of the query parameter
    private final String m_queryParam = "query";

    // name of the parameter referencing the focus hook
    private final String m_focusHookParam = "focushook";

    // name of the parameter that points to the select hook
    private final String m_selectHookParam = "selecthook";

    // name of the parameter that points to the seek hook
    private final String m_seekHookParam = "seekhook";

    // name of the parameter that points to the insert hook
    private final String m_insertHookParam = "inserthook";

    private AppletUtilities m_utilities = new AppletUtilities();
	private NotifyTextField m_editBox = null;

    public String GetText(){
    	return(this.m_editBox.getText());
    }
    
    public void Insert(String line){
    	this.m_editBox.Insert(line);
    }
    
    public void SetFocusHook(String hook)
    {
    	this.m_editBox.SetFocusHook(hook);
    }

    public void SetInsertHook(String hook)
    {
    	this.m_editBox.SetInsertHook(hook);
    }
    
    public void SetSeekHook(String hook)
    {
    	this.m_editBox.SetSeekHook(hook);
    }
    
    public void SetSelectHook(String hook)
    {
    	this.m_editBox.SetSelectHook(hook);
    }
    
    public void SetText(String line){
    	this.m_editBox.setText(line);
    }
    
    public void SetWordWheel(String wordwheel, String query)
    {
    	this.m_editBox.SetWordWheel(wordwheel, query);
    }
    
    // return applet information
    public String getAppletInfo()
    {
	return("Name: EditBox\r\n" +
	       "Author: Acme Software\r\n");
    }

    // initialize the applet
    public void init()
    {
	// Utilities are set up first because initForm() and usePageParams() read page parameters
	// through them.
	m_utilities.init(this);

	// The field must exist before usePageParams() sets its colors, word wheel and hooks.
	initForm();

	usePageParams();
    }

    // build the edit field and lay it out
    private void initForm()
    {
    	m_editBox = new NotifyTextField(this); 

    	// Font name and size come from page parameters, falling back to serif at 14 points.
    	Font font = new Font(m_utilities.getStringParameter(m_fontNameParam,
    			m_defaultFontName),
    			Font.PLAIN,
    			m_utilities.getIntParameter(m_fontSizeParam,
    					m_defaultFontSize));

    	m_editBox.setFont(font);

    	setLayout(new BorderLayout());

    	add("Center", m_editBox);

    	// The page's background color replaces this later in usePageParams().
    	m_editBox.setBackground(m_defaultBackground);
    }

    // update the display.  Try to avoid flashing
    public void update(Graphics g)
    {
	// Calling paint() directly skips the default background clear, which would flash.
	paint(g);
    }

    // use page parameters
    private void usePageParams()
    {
    	Color background = 
    			m_utilities.getColorParameter(m_backgroundParam,
    					m_defaultBackground);

    	Color text = m_utilities.getColorParameter(m_textParam, m_defaultText);
    	// Both the applet and the field get the colors so any area around the field matches.
    	setBackground(background);
    	m_editBox.setBackground(background);
    	
    	setForeground(text);
    	m_editBox.setForeground(text);

    	String wordwheel = this.getParameter(this.m_wordWheelParam);

    	// The word wheel is set only when its parameter is present; the query may still be null.
    	if(wordwheel != null){
    		m_editBox.SetWordWheel(wordwheel, this.getParameter(this.m_queryParam));
    	}
    	
    	// Each hook is passed even when its parameter is absent, so the field can receive null.
    	this.SetFocusHook(this.getParameter(m_focusHookParam));
    	this.SetSelectHook(this.getParameter(m_selectHookParam));
    	this.SetSeekHook(this.getParameter(m_seekHookParam));
    	this.SetInsertHook(this.getParameter(m_insertHookParam));
    }
}
