/*
 * Fetches a URL's content on a separate thread: run() opens the connection and publishes a UTF-8
 * reader through the synchronized setStream. getData() spins until that reader appears, so start()
 * must be called first or getData never returns. If opening fails with an I/O or security error,
 * an empty reader is published, so callers still get a stream and read nothing.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.net.URLConnection;

class ElementRequest extends Thread
{
    
    public ElementRequest(URL url)
    {
        m_url = url;
    }
    
    /**
     * Polls through the synchronized getter in a tight loop until run() has stored a reader.
     */
    public InputStreamReader getData()
    {
        while( getStream() == null );
        
        return m_is;
    }
    
    private synchronized InputStreamReader getStream()
    {
        return m_is;
    }
    
    public void run()
    {
        try
        {
            URLConnection connection = m_url.openConnection();
            
            setStream(new InputStreamReader(
                connection.getInputStream(), "UTF8"));
        }
        catch(IOException e)
        {
            Debug.Assert(false, "IO Exception caught");
            
            setStream(
                new InputStreamReader(
                    new StringBufferInputStream("")));
        }
        catch(SecurityException e)
        {
            Debug.Assert(false, 
                         e.getMessage() 
                         + "(this error usually occurs when "
                         + "the browser security does not allow "
                         + "Java applets to make Internet "
                         + "requests)");
            
            setStream(
                new InputStreamReader(
                    new StringBufferInputStream("")));
        }
    }
    
    private synchronized void setStream(InputStreamReader is)
    {
        m_is = is;
    }
    
    
    public InputStreamReader m_is = null;
    public URL m_url = null;
    
    
}
