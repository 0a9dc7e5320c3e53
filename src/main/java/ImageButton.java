/*
 * Makes a panel that draws an image centered inside a bevelled border and acts as a push button.
 * The constructor waits on a MediaTracker until the image has loaded, so its size can feed
 * minimumSize and preferredSize. mouseDown marks the button pressed, posts an ACTION_EVENT
 * carrying the button name and creates a ButtonTimer. mouseDrag tracks whether the pointer is
 * still over the button, and mouseUp releases the button and stops the timer. When the button is
 * pressed and the pointer is inside, paint shifts the image and swaps the border colours.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;

public class ImageButton extends Panel {

	private static final int XBORDER = 4;
	private static final int YBORDER = 4;

	private Image	 m_Image = null;
    private int m_nWidth = 0;
	private int m_nHeight = 0;
	private String m_Name = null;
	private boolean m_bPressed = false;
	private boolean m_bInside = false;
	private ButtonTimer m_Timer = null;

	ImageButton(Image image) {
		this(image, null);
	}

	ImageButton(Image image, String name) {
		MediaTracker mt = new MediaTracker(this);
		if (name != null) {
			m_Name = name;
		}

	    mt.addImage(image, 0);

		try {
				// waitForID blocks until the image has loaded. If the wait is interrupted, there
				// is no image and a 20x20 size is used instead.
				mt.waitForID(0);
				m_Image = image;
				m_nWidth = image.getWidth(this);
				m_nHeight = image.getHeight(this);
		} catch (InterruptedException eI) {
				m_Image = null;
				m_nWidth = 20;
				m_nHeight = 20;
		} catch (NullPointerException e) {
			Debug.MessageBox(name, "Unable to load image");
		}
		m_bPressed = false;
		m_bInside = false;
	}

	/**
	 * Posts an ACTION_EVENT whose argument is the button name, but only while the pointer is over
	 * the button.
	 */
	public void event() {
		if (m_bInside) {
			postEvent(new Event(this, Event.ACTION_EVENT, m_Name));
		}
	}

	public Dimension minimumSize() {
		return new Dimension(m_nWidth + 2 * XBORDER, m_nHeight + 2 * YBORDER);
	}

	public boolean mouseDown(Event evt, int x, int y) {
		m_bPressed = true;
		m_bInside = true;
		repaint();
		event();
		m_Timer = new ButtonTimer(this);
		return true;
	}

	public boolean mouseDrag(Event evt, int x, int y) {
		Debug.TraceL1("Drag: " + evt.id + " (" + x + ", " + y + ")");
		Rectangle r = bounds();
		// The test uses component coordinates, so on a 28x28 button x and y count as inside from 0
		// to 27.
		boolean bInside =  x >= 0 && y >= 0 && x < r.width && y < r.height;
		if (bInside != m_bInside) {
			m_bInside = bInside;
			repaint();
			// Coming back inside starts a new timer, and leaving stops the current one.
			if (bInside) {
				m_Timer = new ButtonTimer(this);
			} else if ((m_Timer != null)) {
				m_Timer.quit();
				m_Timer = null;
			}
		}
		return true;
	}

	public boolean mouseUp(Event evt, int x, int y) {
		m_bPressed = false;
		repaint();
		if (m_Timer != null) {
			m_Timer.quit();
			m_Timer = null;
		}
		return true;
	}

	public void paint(Graphics g) {
		Rectangle r = bounds();
        // Centers the image. For example, a 40-wide panel with a 20-wide image draws it at x=10,
        // or at x=12 while pressed.
        int x = (r.width - m_nWidth) / 2;
		int y = (r.height - m_nHeight) / 2;

		if (m_bPressed && m_bInside) {
			x += 2;
			y += 1;
		}

		if (m_Image != null) {
			g.drawImage(m_Image, x, y, this);
		}

		Color light = new Color(0xe0, 0xe0, 0xe0);
		// Pressed and inside gives a dark top and left edge with a light bottom and right edge,
		// which looks sunken. Otherwise the colours are reversed, which looks raised.
		if (m_bPressed && m_bInside) {
			g.setColor(light);
			g.drawLine(0, r.height - 1, r.width - 1, r.height - 1);
			g.drawLine(r.width - 1, 0, r.width - 1, r.height - 1);
			g.setColor(Color.black);
			g.drawLine(0, 0, r.width - 1, 0);
			g.drawLine(0, 0, 0, r.height - 1);
			g.setColor(Color.gray);
			g.drawLine(1, 1, r.width - 2, 1);
			g.drawLine(1, 1, 1, r.height - 2);
		} else {
			g.setColor(Color.black);
			g.drawLine(0, r.height - 1, r.width - 1, r.height - 1);
			g.drawLine(r.width - 1, 0, r.width - 1, r.height - 1);
			g.setColor(light);
			g.drawLine(0, 0, r.width - 2, 0);
			g.drawLine(0, 0, 0, r.height - 2);
			g.setColor(Color.gray);
			g.drawLine(1, r.height - 2, r.width - 2, r.height - 2);
			g.drawLine(r.width - 2, 1, r.width - 2, r.height - 2);
		}
	}


	public Dimension preferredSize() {
		return minimumSize();
	}
}
