/*
 * Shows a scrollable, optionally selectable list of text rows in an AWT panel, loading them page
 * by page from an ElementServer and keeping a window of pages in m_cacheList. cache() parses each
 * page the server returns and records the page's size and its boundary bookmarks, which later
 * GotoNextPage and GotoPreviousPage calls use. Keys, the mouse, the seek timer and the public
 * navigation methods all end in move(), _toFirst(), _toLast() or _seek(). These move m_nFirstRow,
 * m_nLastRow and m_nCursor over the cached list, fetch or drop pages as needed, then paint
 * straight away. setup() measures m_font, so setFont should come before init, and init needs the
 * panel to already have a graphics context.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

public class ElementCache extends Panel
	implements SeekCallback
{

public void setColors(Color borderColor, Color textColor, 
		      Color selectBackgroundColor, 
		      Color selectTextColor)
{
	m_borderColor = borderColor;
	m_textColor = textColor;
	m_selectBackgroundColor = selectBackgroundColor;
	m_selectTextColor = selectTextColor;
}

/**
 * A request size of 0 falls back to m_nDefaultRequestSize, and it is also the vector's growth
 * step. A maximum of 0 leaves the cache unbounded, because move() only trims when
 * m_nMaxCachedItems is above zero. m_bInited is set before the seek timer exists, and repaint()
 * checks it.
 */
public synchronized void init(ElementServer elementServer, int nRequestSize, int nMaxCachedItems,
		 boolean bSelectable)
{
	m_elementServer = elementServer;
	
	
	Debug.Assert(nMaxCachedItems == 0 || nMaxCachedItems >= nRequestSize,
		     "Cache size should be greater than request size.");
	if(nRequestSize == 0)
		nRequestSize = m_nDefaultRequestSize;
	
	m_nRequestSize = nRequestSize;
	
	m_cacheList = new Vector(nRequestSize, nRequestSize);
	m_nMaxCachedItems = nMaxCachedItems;
	
	m_bSelectable = bSelectable;
	
	Debug.Assert(nRequestSize >= m_nRows, 
		     "Request size should be bigger than screen size.");
	
	setup();
	
	m_bInited = true;
	
	m_seek = new SeekTimer(this);
}

/**
 * Rows are what fits below the border. For example, a height of 200, leading of 2 and line height
 * of 16 give (200 + 2 - 1 - 1) / 16 = 12 rows.
 */
private void setup()
{
	Graphics g = getGraphics();
	
	Font oldFont = g.getFont();
	g.setFont(m_font);

	FontMetrics fm = g.getFontMetrics();
	
	m_nBaseline = fm.getAscent();
	
	m_nLeading = fm.getLeading();
	// The line height is the font height plus the leading once more, and every row position and
	// the row count use it.
	m_nLineHeight = fm.getHeight() + m_nLeading;
	m_nCharWidth = fm.charWidth(m_nDefaultChar);
	
	m_size = size();
	m_location = location();
	
	m_nRows = 
	    (m_size.height 
	     + m_nLeading - 1 - m_nBottomBorder) 
	    / m_nLineHeight;

	g.setFont(oldFont);
	g.dispose();
}

public void setFont(Font f)
{
	m_font = f;
}

/**
 * Each resize or reshape re-measures the rows and then does a full repaint through paintAll, which
 * forgets what was painted before.
 */
public void resize(int x, int y)
{
	super.resize(x, y);
	setup();
	Graphics g = getGraphics();
	paintAll(g);
	g.dispose();
}

public void reshape(int x, int y, int width, int height)
{
	super.reshape(x, y, width, height);
	setup();
	Graphics g = getGraphics();
	paintAll(g);
	g.dispose();
}

public void resize(Dimension d)
{
	super.resize(d);
	setup();
	Graphics g = getGraphics();
	paintAll(g);
	g.dispose();
}

public synchronized void pageUp()
{
	_pageUp();
}


private void _pageUp()
{
	move(-m_nRows, true);
}

public synchronized void pageDown()
{
	_pageDown();
}

private void _pageDown()
{
	move(m_nRows, true);
}

public synchronized void lineUp()
{
	_lineUp();
}

private void _lineUp()
{
	move(-1, false);
}

public synchronized void lineDown()
{
	_lineDown();
}

private void _lineDown()
{
	move(1, false);
}

public synchronized void toLast()
{
	_toLast();
}

/**
 * m_bAtLast set means the cache already ends at the list's end, so no fetch is needed. If
 * GotoLastPage fails, both end flags are set so the current cache is treated as the whole list.
 */
private void _toLast()
{
	if(!m_bAtLast)
	{
		BufferedReader outStream = m_elementServer.GotoLastPage();
		if(m_elementServer.GetLastError() == ElementServer.SUCCESS)
		{
			clear();
			
			cache(outStream, false);
			
			Debug.Assert(m_bAtLast, "Not at last when we should be");
		}
		else
			m_bAtFirst = m_bAtLast = true;
	}
	
	
	// put the cursor on the last element
	// and scroll so that it sits on the bottom row
	
	m_nCursor = m_nLastRow = m_nCachedItems - 1;
	// For example, 50 cached items and 12 rows give a last row of 49 and a first row of max(37,
	// -1) + 1 = 38. With 5 items, max(-8, -1) + 1 gives 0.
	m_nFirstRow = max(m_nLastRow - m_nRows, -1) + 1;
	
	_moved();

	repaint();
}

public synchronized void toFirst()
{
	_toFirst();
}

/**
 * This mirrors _toLast. The first page is read forward, and the window shows at most m_nRows rows
 * from index 0.
 */
private void _toFirst()
{
	if(!m_bAtFirst)
	{
		BufferedReader outStream = m_elementServer.GotoFirstPage();
		if(m_elementServer.GetLastError() == ElementServer.SUCCESS)
		{
			clear();
			
			cache(outStream, true);
			
			Debug.Assert(m_bAtFirst, "Not at first when we should be");
		}
		else
			m_bAtFirst = m_bAtLast = true;
	}
	
	m_nFirstRow = m_nCursor = 0;
	
	m_nLastRow = min(m_nRows, m_nCachedItems) - 1;

	_moved();

	repaint();
}

/**
 * The clicked row is counted from the top border and capped at m_nLastRow. For example, y = 35
 * with line height 16 gives first row + 34 / 16 = first row + 2.
 */
public boolean mouseDown(Event event, int x, int y)
{
	m_nCursor = 
	    min(m_nFirstRow
		+ (y - m_nTopBorder)
		  / m_nLineHeight,
		m_nLastRow);

	if(m_bSelectable)
		repaint();

	// look for double click and use it to fire off an open action
	// (which is handled by the parent of this element cache)
	if(event.clickCount > 1)
	{
		// formulate the id and send it off...
		event.id = Event.END;
		// A double click is sent to the parent with its id changed to END, and the parent decides
		// what the open action is.
		return getParent().postEvent(event);
	}

	return false;
}

/**
 * Enter goes to the parent as an END event like a double click. Other typed characters build the
 * incremental seek. Action keys such as arrows, page keys, Home and End navigate through _key.
 */
public boolean keyDown(Event event, int key)
{
	switch(event.id) 
	{
		case Event.KEY_PRESS:
			if(event.key == '\n')
			{
				event.id = Event.END;
				return getParent().postEvent(event);
			}
			else
			{
				// feed the typed key to the incremental seek
				m_seek.key((char)key);
			}

			return true;
		case Event.KEY_ACTION:
			_key(key);
			
			return true;
		default:
			return super.keyDown(event, key);
	}
}

private void _key(int key)
{
	switch(key)
	{
		case Event.UP:
			_lineUp();
			break;
		case Event.DOWN:
			_lineDown();
			break;
		case Event.PGUP:
			_pageUp();
			break;
		case Event.PGDN:
			_pageDown();
			break;
		case Event.HOME:
			_toFirst();
			break;
		case Event.END:
			_toLast();
			break;
		default:
	}
}

/**
 * Every navigation resets the seek timer's typed prefix, so the next typed key starts a new seek.
 */
private void _moved()
{
	m_seek.clear();
}

/**
 * An empty cache has m_nLastRow at -1, so no rows are visible. The paint markers at -1 make the
 * next paint redraw everything instead of updating the cursor row alone.
 */
public synchronized void clear()
{
	m_cacheList.removeAllElements();
	m_bookmarkList.removeAllElements();
	m_chunkSizes.removeAllElements();
	
	m_nChunks = 0;
	
	m_nCachedItems = 0;
	m_nFirstRow = 0;
	m_nLastRow = -1;
	m_nCursor = 0;
	
	m_bAtFirst = false;
	m_bAtLast = false;
	
	m_nLastPaintRow = m_nFirstPaintRow = -1;
	m_nPaintCursor = 0;
}


// Reads one page: the element to select, the leading bookmark,
// the item count, the items and the trailing bookmark.
private int cache(BufferedReader outStream, 
		  boolean bForward)

{
	// Returns how many items this page added. It is 0 when the count line is missing or not a
	// number, yet a zero-size page is still recorded in m_chunkSizes.
	int nItemsRead = 0;
	
	try
	{
		String line = null;
		
		int nDisplayItems = 0;
		
		
		String selectedElement = null;
		
		line = outStream.readLine();
		if(line != null)
		{
			line = line.trim();
			
			if(!line.equals(""))
				selectedElement = line;
		}
		
		line = outStream.readLine();
		
		String bookMarkString = line;
		
		// A missing bookmark on the side the page is read from means nothing lies beyond it.
		// Reading forward, this is the start of the list; reading backward, the end.
		if(bookMarkString == null || bookMarkString.equals(""))
		{
			if(bForward)
				m_bAtFirst = true;
			else
				m_bAtLast = true;
		}
		else
		{
			if(bForward)
			{
				m_bookmarkList.addElement(bookMarkString);
			}
			else
			{
				// Pages read backward go in front, so m_bookmarkList runs from the front of the
				// cache to the back. elementAt(0) is the bookmark for the previous page and
				// lastElement() is the bookmark for the next.
				m_bookmarkList.insertElementAt(bookMarkString, 0);
			}
		}
		
		if((line = outStream.readLine()) != null)
		{
			try
			{
				nDisplayItems = Integer.parseInt(line);
			}
			catch(NumberFormatException e)
			{
				nDisplayItems = 0;
			}
		}
		
		while(nDisplayItems > 0 && (line = outStream.readLine()) != null)
		{
			line = line.trim();
			// Backward reading inserts each line at index 0, so those lines end up in front of the
			// existing items in the reverse of their read order.
			if(bForward)
				m_cacheList.addElement(line);
			else
				m_cacheList.insertElementAt(line, 0);
			
			if(selectedElement != null 
			   && selectedElement.equalsIgnoreCase(line))
			{
				// The cursor is set to the item count before this line, which is the line's index
				// when appending. The comparison ignores case.
				m_nCursor = m_nCachedItems;
			}
			
			nDisplayItems--;
			nItemsRead++;
			m_nCachedItems++;
		}

		// Sizes are kept per page, in the same front-to-back order as the bookmarks, so
		// removeChunk can drop exactly one page's items.
		Integer chunkSize = new Integer(nItemsRead);
		if(bForward)
			m_chunkSizes.addElement(chunkSize);
		else
			m_chunkSizes.insertElementAt(chunkSize, 0);
		
		m_nChunks++;
		
		Debug.Assert(nDisplayItems == 0, 
			     "Wrong number of items specified.");
		
		line = outStream.readLine();

		bookMarkString = line;
		
		if(bookMarkString == null || bookMarkString.equals(""))
		{
			if(bForward)
				m_bAtLast = true;
			else
				m_bAtFirst = true;
		}
		else
		{
			if(bForward)
			{
				m_bookmarkList.addElement(bookMarkString);
			}
			else
			{
				m_bookmarkList.insertElementAt(bookMarkString, 0);
			}
		}
	}
	catch(IOException e)
	{
		Debug.Assert(false, 	
			     "IO Error reading element list");	
	}
	
	return nItemsRead;
}


public synchronized void Seek(String seekString)
{
	_seek(seekString);
}


/**
 * The cache is rebuilt from the seek result, and the cursor row is centred. For example, cursor 30
 * with 12 rows gives a first row of 24 and a last row of 35. Unlike other navigation, this does
 * not reset the seek timer.
 */
private void _seek(String seekString)
{
	BufferedReader outStream = m_elementServer.Seek(seekString);
		
	if(m_elementServer.GetLastError() == ElementServer.SUCCESS)
	{
		clear();
		
		cache(outStream, true);
		
		m_nFirstRow = max(m_nCursor - m_nRows / 2, 0);
		
		m_nLastRow = min(m_nFirstRow + m_nRows, m_nCachedItems) - 1;
		
		repaint();
	}
}

public synchronized String getSelectedItem()
{
	
	// The result is null whenever the cursor does not index a cached item, for example when the
	// cache is empty.
	if(m_nCursor < 0 || m_nCursor >= m_nCachedItems)
		return null;
	
	return (String)m_cacheList.elementAt(m_nCursor);
}

/**
 * Paints at once on the panel's current graphics instead of scheduling an AWT update. Nothing is
 * drawn before init or while no graphics context exists.
 */
public void repaint()
{
	Graphics g = getGraphics();
	if(m_bInited && g != null)
		paint(g);
	if(g != null)
		g.dispose();
}

/**
 * Moves by nDistance rows, one page when bPage is set, and loops until the move fits inside the
 * cache. Each pass either settles the cursor and window and stops, or fetches a neighbouring page
 * and tries again. The loop also stops when no room is left in that direction.
 */
private void move(int nDistance, 
		  boolean bPage)
{
	boolean bForward = nDistance > 0;

	while(true)
	{
		// Backward movement has room if the list start is not cached yet, the window is not at row
		// 0, or a selectable cursor is above row 0. Forward movement uses the same tests at the
		// end.
		if(// there is still room to move backward
			(nDistance < 0 
			 && (!m_bAtFirst || m_nFirstRow > 0 
			     || (m_bSelectable && m_nCursor > 0)))
			||
			// or there is still room to move forward
			(nDistance > 0 
			 && (!m_bAtLast || (m_nLastRow >= 0 && m_nLastRow < m_nCachedItems)
			     || (m_bSelectable && m_nCursor >= 0 && m_nCursor < m_nCachedItems))))
		;
		else
		{
			break;
		}
		
		int nNewCursor = m_nCursor + nDistance;
		int nNewFirst = m_nFirstRow + nDistance;
		
		
		// Only at a known end is the target clamped. For example, 50 items, 12 rows and first row
		// 35 paging forward give 47, which is clamped to max(50 - 12, 0) = 38.
		if(!bForward && m_bAtFirst)
		{
			if(nNewCursor < 0) 
				nNewCursor = 0;
			if(nNewFirst < 0) 
				nNewFirst = 0;
		}
		else if(bForward && m_bAtLast)
		{
			if(nNewCursor >= m_nCachedItems) 
				nNewCursor = m_nCachedItems - 1;
			if(nNewFirst > m_nCachedItems - m_nRows) 
				nNewFirst = max(m_nCachedItems - m_nRows, 0);
		}
		
		
		int nNewLast = nNewFirst + m_nRows - 1;
		if(m_bAtLast)
			nNewLast = min(nNewLast, m_nCachedItems - 1);
		
		
		// In line mode with selection, a cursor that stays within the visible rows moves alone and
		// the window does not scroll.
		if(!(bPage) 
		   && m_bSelectable 
		   && nNewCursor >= m_nFirstRow && nNewCursor <= m_nLastRow)
		{
			// we're within the row boundaries, just move the cursor
			m_nCursor = nNewCursor;
			break;
		} 
		else if((bPage || !m_bSelectable) 
			&& nNewFirst >= 0 && nNewLast < m_nCachedItems)
		{
			// the new page lies within the cache, so shift to it
			m_nFirstRow = nNewFirst;
			m_nCursor = nNewCursor;
			m_nLastRow = nNewLast;
			
			break;
		}
		else if(bPage
			|| !m_bSelectable 
			|| nNewCursor < 0 
			|| nNewCursor >= m_nCachedItems)
		{
			// need more items cached to complete the move
			if(bForward)
			{
				BufferedReader outStream = m_elementServer.GotoNextPage((String)m_bookmarkList.lastElement());
				
				if(m_elementServer.GetLastError() == ElementServer.SUCCESS)
				{
					cache(outStream, true);
				}
				else
				{
					Debug.Assert(false, "should never fail on next");
					
					toLast();
				}
			}
			else
			{
				BufferedReader outStream = 
					m_elementServer.GotoPreviousPage((String)m_bookmarkList.elementAt(0));
				
				if(m_elementServer.GetLastError() == ElementServer.SUCCESS)
				{
					int nItemsRead = cache(outStream, false);
					
					// The page was inserted in front, so every cached index moves up by the number
					// of items read, including the painted markers used by paint().
					m_nFirstRow += nItemsRead;
					m_nLastRow += nItemsRead;
					m_nCursor += nItemsRead;
					
					m_nFirstPaintRow += nItemsRead;
					m_nLastPaintRow += nItemsRead;
					m_nPaintCursor += nItemsRead;
				}
				else
				{
					Debug.Assert(false, "should never fail on previous");
					
					toFirst();
				}
			}
			
			// Once the limit is reached, one page is dropped from the end opposite the movement.
			// removeChunk declines if that page is still needed by the visible rows.
			if(m_nChunks > 0 && m_nMaxCachedItems > 0)
			{
				if(m_nCachedItems >= m_nMaxCachedItems)
				{
					removeChunk(bForward);
				}
			}
		}
		else
		{
			// the cursor stays inside the cache but leaves the
			// visible rows: move the entire page,
			// forward or backward
			if(bForward)
			{
				// Forward, the cursor becomes the bottom row. For example, with 12 rows and a new
				// cursor of 12, the first row becomes max(0, -1) + 1 = 1 and the last row becomes
				// 12. Backward, the cursor becomes the top row.
				m_nFirstRow = max(nNewCursor - m_nRows, -1) + 1;
				m_nCursor = nNewCursor;
				m_nLastRow = nNewCursor;
			}
			else
			{
				m_nCursor = nNewCursor;
				m_nFirstRow = nNewCursor;
				m_nLastRow = min(nNewCursor + m_nRows, m_nCachedItems) - 1;
			}
			
			break;
		}
	}
	
	_moved();

	repaint();
}

private int max(int a, int b)
{
	return (a > b ? a : b);
}

private int min(int a, int b)
{
	return (a < b ? a : b);
}

/**
 * Redraws the border and the visible rows. When the cursor moved, it first repaints the row that
 * held the cursor at the last paint, using m_nPaintCursor and m_nFirstPaintRow. Painted indices
 * are stored at the end so the next call can compare.
 */
public void paint(Graphics g)
{
	Debug.Assert(g != null, "Null graphics object");

	Point location = location();
	Debug.Assert(location != null, "Null location");

	Dimension size = size();
	Debug.Assert(size != null, "Null size");

	Color oldColor = g.getColor();
	Debug.Assert(oldColor != null, "Null old color");

	Rectangle oldClip = g.getClipRect();

	Font oldFont = g.getFont();
	Debug.Assert(oldFont != null, "Null old font");

	g.setFont(m_font);
	
	// recompute the rows if we were moved or resized
	if(location.x != m_location.x
	   || location.y != m_location.y
	   || size.width != m_size.width
	   || size.height != m_size.height)
	{
		m_nRows = (size.height + m_nLeading 
			   - 1 - m_nBottomBorder) / m_nLineHeight;
		
		m_nLastPaintRow = -1;
		m_nFirstPaintRow = -1;
		m_nPaintCursor = m_nCursor;
		
		// save our location and size 
		m_location = location;
		m_size = size;
	}
	
	boolean bIncremental = true;
	boolean bScrollingDown = false;
	boolean bScrollingUp = false;
	
	if(bIncremental && !bScrollingDown && !bScrollingUp)
	{
		
		// draw the border unless we are scrolling
		g.setColor(m_borderColor);
		
		// On the first pass i, j and m go from -1 to 0 while k stays at -1. One rectangle is drawn
		// at the panel origin, size.width wide and size.height - 1 high. The second pass changes
		// nothing, which ends the loop.
		int i = -1;
		int j = -1;
		int k = -1;
		int m = -1;
		
		
		boolean bAction = false;
		
		// draw the outline
		do
		{
			bAction = false;
			
			if (i < 0)
			{
				i++;
				
				bAction = true;
			}
			if (j < 0)
			{
				j++;
				
				bAction = true;
			}
			if (k < -1)
			{
				k++;
				
				bAction = true;
			}
			if (m < 0)
			{
				m++;
				
				bAction = true;
			}
			
			if(bAction)
				g.drawRect(
					location.x + i, location.y + j,
					size.width - i - k - 1,
					size.height - j - m - 1);
		}
		while(bAction);
	}
	
	int nNewestCursor = m_nCursor;
	Color newForegroundColor = m_textColor;
	
	g.clipRect(location.x, 
		   location.y, 
		   size.width, 
		   size.height);
	
	// The old cursor row is cleared to the background and redrawn in normal text. update and
	// paintAll set m_nPaintCursor to m_nCursor first, so this step is skipped on a full redraw.
	if(m_bSelectable 
	   && nNewestCursor != m_nPaintCursor
	   && nNewestCursor >= 0 
	   && m_nCachedItems > nNewestCursor)
	{
		// unhighlight the row that held the cursor before
		g.setColor(getBackground());
		g.fillRect(location.x + 1,
			   location.y 
			   + m_nTopBorder
			   + (m_nPaintCursor - m_nFirstPaintRow) 
			   * m_nLineHeight,
			   size.width - m_nLeftBorder,
			   m_nLineHeight);
		
		g.setColor(newForegroundColor);
		
		String line = 
			(String)m_cacheList.elementAt(m_nPaintCursor);

		Debug.Assert(line != null, "Null line in cursor unhighlight");
		
		g.drawString(line,
			     location.x + 
			     m_nTopBorder + m_nLeftMargin,
			     location.y 
			     + m_nTopBorder
			     + (m_nPaintCursor - m_nFirstPaintRow) 
			     * m_nLineHeight 
			     + m_nBaseline);
	}
	
	if(bIncremental)
	{
		int nScrollOffset = 0;

		int i = m_nFirstRow;
		int j = m_nLastRow;

		// When scrolling, rows still on screen are copied by copyArea, and only the newly exposed
		// range i..j is redrawn.
		if(bScrollingDown)
		{
				int nScrollDistance = 
					(m_nFirstRow - m_nFirstPaintRow) 
					* m_nLineHeight;

				int nBlockHeight = 
					(m_nLastPaintRow 
					 - m_nFirstRow + 1) 
					* m_nLineHeight;
				
				// move the still visible rows up
				g.copyArea(location.x + 1,
					   location.y
					   + 1 + nScrollDistance,
					   size.width - 1, 
					   nBlockHeight, 
					   0, -nScrollDistance);

				nScrollOffset = nBlockHeight;
				i = m_nLastPaintRow + 1;
		}
		else if(bScrollingUp)
		{
			int nBlockHeight = (m_nLastRow 
					    - m_nFirstPaintRow + 1) 
				* m_nLineHeight;
			
			int nScrollDistance = (m_nLastPaintRow - m_nLastRow) 
				* m_nLineHeight;
			
			// move the still visible rows down
			g.copyArea(location.x + 1,
				   location.y + 1,
				   size.width - 1,
				   nBlockHeight,
				   0, nScrollDistance);
			
			j = m_nFirstPaintRow - 1;
		}

		int k = location.y + m_nTopBorder + nScrollOffset;

		// A cursor outside the i..j range is highlighted here, because the row loop below will not
		// reach it.
		if(m_bSelectable 
		   && ((nNewestCursor < i && nNewestCursor >= 0)
		       || (nNewestCursor > j && j >= 0)))
		{

			// the cursor lies outside the rows painted below
			
			g.setColor(m_selectBackgroundColor);
			g.fillRect(location.x + 1,
				   location.y
				   + 1 + (nNewestCursor - this.m_nFirstRow)
				   * m_nLineHeight,
				   size.width - 1,
				   m_nLineHeight);
			
			g.setColor(m_selectTextColor);
		
			String line = 
				(String)m_cacheList.elementAt(nNewestCursor);
			
			Debug.Assert(line != null, "Null line in cursor paint");

			g.drawString(line,
				     location.x + 
				     m_nTopBorder + m_nLeftMargin,
				     location.y
				     + m_nTopBorder
				     + (nNewestCursor - this.m_nFirstRow)
				     * m_nLineHeight 
				     + m_nBaseline);
		}
		
		// Each row gets a full-width background fill before its text, so nothing drawn earlier
		// shows through. The cursor row uses the selection colours.
		for(int n = i; n <= j; n++)
		{
			
			if(m_bSelectable && n == nNewestCursor)
			{
				g.setColor(m_selectBackgroundColor);
				newForegroundColor = m_selectTextColor;
			}
			else
			{
				g.setColor(getBackground());
				newForegroundColor = m_textColor;
			}

			g.fillRect(location.x + 1,
				   k,
				   size.width - 1,
				   m_nLineHeight);

			
			g.setColor(newForegroundColor);
			
			String line = 
				(String)m_cacheList.elementAt(n);

			Debug.Assert(line != null, "Null line in row paint");
			
			g.drawString(line,
				     location.x + 
				     m_nTopBorder + m_nLeftMargin,
				     k + m_nBaseline);
			
			k += m_nLineHeight;
		}
		
		
		// Space below the last row is cleared, for example when fewer items than m_nRows are
		// cached.
		if(j == m_nLastRow)
		{
			// clear out rest of region
			g.setColor(getBackground());
			
			g.fillRect(location.x 
				   + 1, k, 
				   size.width 
				   - 1, 
				   size.height - k - 1);
		}
		
		// remember which rows are painted now
		
		m_nFirstPaintRow = m_nFirstRow;
		m_nLastPaintRow = m_nLastRow;
	}
	else if (m_bSelectable 
		&& nNewestCursor != m_nPaintCursor
		&& nNewestCursor >= 0 
		&& m_nCachedItems > nNewestCursor)
	{
		g.setColor(m_selectBackgroundColor);
		g.fillRect(location.x + 1,
			   location.y
			   + 1 + (nNewestCursor - m_nFirstRow)
			   * m_nLineHeight,
			   size.width - 1,
			   m_nLineHeight);
		
		g.setColor(m_selectTextColor);
		
		String line = 
			(String)m_cacheList.elementAt(nNewestCursor);
		
		Debug.Assert(line != null, "Null line in cursor paint");
		
		g.drawString(line,
			     location.x + 
			     m_nTopBorder + m_nLeftMargin,
			     location.y
			     + m_nTopBorder
			     + (nNewestCursor - m_nFirstRow)
			     * m_nLineHeight 
			     + m_nBaseline);
	}
	
	// This records the painted cursor, so the next paint unhighlights only this row.
	m_nPaintCursor = m_nCursor;
	
	g.setColor(oldColor);
	
	if (oldClip != null)
		g.clipRect(
			oldClip.x, 
			oldClip.y, 
			oldClip.width, 
			oldClip.height);
	
	g.setFont(oldFont);
}

/**
 * Both update and paintAll force a full redraw by forgetting the painted range. The cursor row
 * then counts as already painted, so no separate unhighlight happens.
 */
public void update(Graphics g)
{
	m_nLastPaintRow = m_nFirstPaintRow = -1;
	m_nPaintCursor = m_nCursor;

	paint(g);
}

public void paintAll(Graphics g)
{
	m_nLastPaintRow = m_nFirstPaintRow = -1;
	m_nPaintCursor = m_nCursor;

	paint(g);
}

/**
 * The size is the borders plus 10 characters of the 'n' width and 5 lines. For example, a width of
 * 7 and a line height of 16 give 71 by 82.
 */
public Dimension minimumSize()
{
	return new Dimension(
		m_nLeftBorder + m_nRightBorder 
		+ m_nCharWidth * m_nMinChars, 
		m_nTopBorder + m_nBottomBorder 
		+ m_nLineHeight * m_nMinLines);
}

public Dimension preferredSize()
{
	return new Dimension(
		m_nLeftBorder + m_nRightBorder 
		+ m_nCharWidth * m_nPrefChars, 
		m_nTopBorder + m_nBottomBorder 
		+ m_nLineHeight * m_nPrefLines);
}

/**
 * Drops one whole page from the front (bFromBack true) or the back of the cache. It returns
 * without removing anything when the front page still reaches m_nFirstRow, or when the back page
 * holds m_nLastRow.
 */
private void removeChunk(boolean bFromBack)
{
	int i;
	
	if(bFromBack)
	{
		i = ((Integer)m_chunkSizes.elementAt(0)).intValue();
		
		if(i >= m_nFirstRow)
			return;

		// A front page normally holds two bookmarks. When m_bAtFirst is set, the front page had no
		// leading bookmark, so only one is removed. The flag is then cleared because the cache no
		// longer starts at the list's beginning.
		m_bookmarkList.removeElementAt(0);
		
		if(!m_bAtFirst)
			m_bookmarkList.removeElementAt(0);
		else
			m_bAtFirst = false;

		m_chunkSizes.removeElementAt(0);
		
		// Dropping items from the front moves every kept index down by the page size. Dropping
		// from the back leaves the kept indices unchanged.
		m_nFirstRow -= i;
		m_nLastRow -= i;
		m_nCursor -= i;
		m_nFirstPaintRow -= i;
		m_nLastPaintRow -= i;
		m_nPaintCursor -= i;
	}
	else
	{
		i = ((Integer)m_chunkSizes.lastElement()).intValue();
		
		if(m_nCachedItems - i <= m_nLastRow)
			return;
		
		m_bookmarkList.removeElementAt(m_bookmarkList.size() - 1);

		if(!m_bAtLast)
			m_bookmarkList.removeElementAt(m_bookmarkList.size() - 1);
		else
			m_bAtLast = false;

		m_chunkSizes.removeElementAt(m_chunkSizes.size() - 1);
	}
	
	m_nChunks--;
	
        for(int j = 0; j < i; j++)
        {
            if(bFromBack)
                    m_cacheList.removeElementAt(0);
            else
                    m_cacheList.removeElementAt(m_cacheList.size() - 1);
        }
        
        m_nCachedItems -= i;
}

private final int m_nTopBorder = 1;
private final int m_nBottomBorder = 1;
private final int m_nLeftBorder = 1;
private final int m_nRightBorder = 0;

private final int m_nLeftMargin = 2;

private final int m_nDefaultRequestSize = 200;

private final int m_nMinChars = 10;
private final int m_nMinLines = 5;

private final int m_nPrefChars = 20;
private final int m_nPrefLines = 16;
private final char m_nDefaultChar = 'n';


private Color m_borderColor = Color.black;
private Color m_textColor = Color.black;
private Color m_selectBackgroundColor = Color.gray;
private Color m_selectTextColor = Color.white;

private Font m_font = null;

/**
 * The number of items in m_cacheList. Every row index is below this value.
 */
private int m_nCachedItems = 0;
private int m_nMaxCachedItems = 0;

private Vector m_cacheList = null;
private Vector m_bookmarkList = new Vector();
private Vector m_chunkSizes = new Vector();

private ElementServer m_elementServer = null;

private SeekTimer m_seek = null;

private int m_nRequestSize = 0;
private int m_nChunks = 0;
private int m_nLineHeight = 0;
private int m_nBaseline = 0;
private int m_nLeading = 0;
private int m_nCharWidth = 0;
/**
 * m_nFirstRow and m_nLastRow are the inclusive cache indices of the visible rows. A last row of -1
 * means nothing is visible.
 */
private int m_nFirstRow = 0;
private int m_nLastRow = -1;
private int m_nRows = 0;
private int m_nCursor = 0;
/**
 * These mark what is currently on screen. -1 means nothing, and paint() then draws every visible
 * row.
 */
private int m_nFirstPaintRow = -1;
private int m_nLastPaintRow = -1;
private int m_nPaintCursor = -1;

private boolean m_bSelectable = false;

/**
 * The end flags are set when a page shows that the cache reaches the list's start or end.
 */
private boolean m_bAtFirst = false;
private boolean m_bAtLast = false;

private boolean m_bInited = false;

/**
 * These start at -1 so the first paint always sees a change and computes the rows.
 */
private Dimension m_size = new Dimension(-1, -1);
private Point m_location = new Point(-1, -1);

}
