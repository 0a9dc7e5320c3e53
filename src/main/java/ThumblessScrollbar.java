import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.net.URL;

/**
 * This is a scrollbar with buttons on, but no thumb.
 *
 */
public class ThumblessScrollbar extends Panel
{
   private ImageButton 		m_Up, m_PageUp, m_Down, m_PageDown;
   private final String 	m_UpName = "Up", m_DownName = "Down",
							m_PageUpName = "PageUp", m_PageDownName = "PageDown";
   /**
    * Shared by every instance; each new scrollbar reloads all four and overwrites them.
    */
   private static Image		m_UpImage, m_PageUpImage, m_DownImage, m_PageDownImage;


   public ThumblessScrollbar (Applet applet)
   {
	  super ();

	  initImageButtons (applet);
   }


   private void addElements ()
   {
	  // The panels of an earlier reshape go first.
	  removeAll ();

	  // Aligns PageUp and Up buttons at top of panel.
	  Container upPanel = new Panel ();

	  // One column of two equal cells. Up is added first so it sits at the very top, and Down is
	  // added last so it sits at the very bottom.
	  upPanel.setLayout (new GridLayout (2, 1));
	  upPanel.add (m_Up);
	  upPanel.add (m_PageUp);

	  // Aligns PageDown and Down buttons at bottom of panel.
	  Container downPanel = new Panel ();

	  downPanel.setLayout (new GridLayout (2, 1));
	  downPanel.add (m_PageDown);
	  downPanel.add (m_Down);

	  setLayout (new BorderLayout ());
	  add (upPanel, BorderLayout.NORTH);
	  add (downPanel, BorderLayout.SOUTH);
   }


   public boolean handleEvent (Event e)
   {
	  boolean result = false;

	  switch (e.id)
	  {
		 case Event.ACTION_EVENT:
			{
			   // An ACTION_EVENT must carry a non-null arg, since toString is called on it; its
			   // text is compared with the button names.
			   String sName = e.arg.toString ();

			   // Turn button actions into key actions.
			   if      (sName.equalsIgnoreCase (m_UpName))
			   {
				  e.id = Event.KEY_ACTION;
				  e.key = Event.UP;
			   }
			   else if (sName.equalsIgnoreCase (m_DownName))
			   {
				  e.id = Event.KEY_ACTION;
				  e.key = Event.DOWN;
			   }
			   else if (sName.equalsIgnoreCase (m_PageUpName))
			   {
				  e.id = Event.KEY_ACTION;
				  e.key = Event.PGUP;
			   }
			   else if (sName.equalsIgnoreCase (m_PageDownName))
			   {
				  e.id = Event.KEY_ACTION;
				  e.key = Event.PGDN;
			   }

			   // Propagate event through to parent.
			   result = getParent ().postEvent (e);

			   break;
			}
		 default:
			break;
	  }

	  return result;
   }

   /**
    *  Initialise our image-buttons from images at the applet's code base.
    */
   private void initImageButtons (Applet applet)
   {
	  URL url = applet.getCodeBase ();

	  m_UpImage =  applet.getImage (url, "btn_uparrow.gif");
	  m_PageUpImage = applet.getImage (url, "btn_upuparrow.gif");
	  m_DownImage = applet.getImage (url, "btn_dnarrow.gif");
	  m_PageDownImage = applet.getImage (url, "btn_dndnarrow.gif");

	  // handleEvent matches against these same names, ignoring case, so renaming one changes which
	  // key is produced.
	  m_Up = new ImageButton (m_UpImage, m_UpName);
	  m_PageUp = new ImageButton (m_PageUpImage, m_PageUpName);
	  m_Down = new ImageButton (m_DownImage, m_DownName);
	  m_PageDown = new ImageButton (m_PageDownImage, m_PageDownName);
   }


   /**
    * Overidden reshape to add elements.
    */
   public void reshape (int x, int y, int w, int h)
   {
	  super.reshape (x, y, w, h);

	  // Called after the superclass has taken the new bounds, and again on every reshape.
	  addElements ();
   }


   /**
    * Sets the button colour and the scrollbar's own background; null colours are ignored.
    */
   public void setBackground (Color buttColour, Color scrollColour)
   {
	  // A null colour leaves that part's current colour in place.
	  if (buttColour != null)
	  {
		 m_Up.setBackground (buttColour);
		 m_PageUp.setBackground (buttColour);
		 m_Down.setBackground (buttColour);
		 m_PageDown.setBackground (buttColour);
	  }

	  if (scrollColour != null)
	  {
		 super.setBackground (scrollColour);
	  }
   }
}
