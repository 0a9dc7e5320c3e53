import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

//
//  ElementServer - This classes provides the low level infrastructure to make
//                  requests of the ASAP/ElementServer.
//
public class ElementServer
{
	public static final int  SUCCESS = 0;

	// error values

	public static final int  INVALID_URL = 1000;
	public static final int  INVALID_ERROR = 1001;
	public static final int  IO_ERROR = 1002;
	public static final int  SECURITY_ERROR = 1003;
	public static final int  CODEBASE_ERROR = 1004;

	/**
	 * Page size sent to the server as N=; SetChunkSize falls back to this value for zero or
	 * negative sizes.
	 */
	public static final int  DEFAULT_CHUNK_SIZE = 500;
	public static final String  DEFAULT_QUERY = "*";

	// ASAP server commands

	public static final String  COMMAND_NONE = "";
	public static final String  COMMAND_SEEK = "seek";
	public static final String  COMMAND_FIRST = "first";
	public static final String  COMMAND_LAST = "last";
	public static final String  COMMAND_NEXT = "next";
	public static final String  COMMAND_PREVIOUS = "prev";

	// ASAP server paramters
	
	private final String  chunkParam = "chunksize";
		
	private String    m_sQuery = DEFAULT_QUERY;
	private String    m_sServer = null;
	private String    m_sDomain = null;
	private int       m_nChunkSize = DEFAULT_CHUNK_SIZE;
	private URL       m_urlCodeBase = null;
	private int       m_nLastError = SUCCESS;
	/**
	 * These characters are always written as %XX, along with control characters. '%' must stay so
	 * a literal percent is not read as an escape, '&' would split parameters, '#' would start a
	 * fragment and '+' decodes as a space.
	 */
	private String    m_sEncodeChars = "% #&+";

	// last command sent to the server by any of the request methods

	private String m_sLastCommand = COMMAND_NONE;
	

	//
	//  BuildURL - Allocate and build the URL depending on the command and current
	//		query parameters.
	//
	//		path		- Server path to run on (may be empty)
	//		query		- Fully encoded query string
	//
	private String BuildURL (String path, String query)
	{
		// The path is appended straight after the server path, so a non-empty path has to start
		// with '/' to keep the segments apart.
		Debug.Assert (path.length() == 0 || path.charAt(0) == '/',
					"Bad URL path.");
		// For example, the default server, an empty path and the query "F=element&C=first&Q=*"
		// give "/NXT/Gateway.dll?F=element&C=first&Q=*".
		return (new StringBuffer (m_sServer)).append(path).append('?').append(query)
						.toString();
	}


	//
	//  BuildURL - Allocate and build the URL depending on the command and current
	//		query parameters.
	//
	//		path		- Server path to run on (may be empty)
	//		command - name of server command/method for query
	//		params	- additional parmeters for query
	//
	private String BuildURL (String path, String command, String params)
	{
		// params is appended right after the command, so it must be empty or begin with '&', as
		// _MakeConnection builds it.
		return BuildURL(path, (new StringBuffer("F=element&C=")).append(command)
				.append(params).toString());
	}


	//	
	//  Encode- builds a string to return as server params, converting non-printable
	//         characters to %XX 
	//
	//  params     - text = string to encode
	//
	private String Encode (String text)
	{
		StringBuffer  buffer = new StringBuffer();
		char  achText[] = text.toCharArray();
		char  c;

		for (int i=0; i < achText.length; i++)
		{
			c = achText[i];
			// The '=' in each k=v pair is kept, but '#' (0x23) becomes "%23" and '&' becomes
			// "%26".
			if (c < 0x20 || (m_sEncodeChars.indexOf(c) != -1))
			{
				buffer.append('%');

				// convert c to 2 digit hex string

				// toHexString gives no leading zero, so codes below 16 are padded to two digits: a
				// tab (9) becomes "%09".
				if (c < 16)
					buffer.append('0');

				buffer.append(Integer.toHexString(c));
			}

			// utf-8 encode characters > 127

			else if ( c > 0x7f) {
				// Each character is encoded on its own as UTF-8, e.g. 'é' (0xE9) becomes "%c3%a9".
				buffer.append(utf8PercentEncode(text.substring(i,i+1)));
			}

			else
				buffer.append(c);
		}

		return  buffer.toString();
	}


	//
	//  Constructor - Build the ElementServer for a specific server
	//
	//  throw	   - NONE
	//
	public ElementServer (String sServer)
	{
		// A null or empty server falls back to the default gateway path; unlike SetServer, a given
		// value is used as is, without slash normalisation.
		if (sServer == null || sServer.length() == 0)
			m_sServer = new String ("/NXT/Gateway.dll");
		else
			m_sServer = new String (sServer);
	}

	//
	//  GetChunkSize - Method to return the number of items per page.
	//
	//  throws     - NONE
	//
	public int GetChunkSize ()
	{
		return  m_nChunkSize;
	}


	//
	//  GetCurrentQuery - Method to return the current query for the ASAP server.
	//
	//  throws     - NONE
	//
	public String GetCurrentQuery ()
	{
		return  m_sQuery;
	}


	//
	//  GetLastCommand - Returns the last command send to the Element Server (this 
	//				uses an instance member and stores the last command sent from any of 
	//				the ElementServer class methods)
	//	
	//  throws - NONE
	//
	public String GetLastCommand ()
	{
		return m_sLastCommand;
	}


	//
	//  GetLastError - Return the server error that occurred during the "last" 
	//				request. This is not re-entrant.
	//
	//  throws     - NONE
	//
	public int GetLastError ()
	{
		return  m_nLastError;
	}


	//
	//  GotoFirstPage - Makes a connection to the ElementServer when repositioning
	//         on the first page of a list.
	//
	//  returns    - the BufferedReader which in turn wraps Input/Output
	//    Streams from the connection.
	//
	//  throws     - NONE
	//
	public BufferedReader GotoFirstPage ()
	{
		String[] aszParams = new String [3];

		// Values go in raw here because _MakeConnection encodes each pair. D= is sent even when no
		// domain is set, with an empty value.
		aszParams[0] = new StringBuffer("Q=").append(m_sQuery).toString();
		aszParams[1] = new StringBuffer("N=").append(Integer.toString(m_nChunkSize))
				.toString();
		aszParams[2] = "D=";

		if (m_sDomain != null)
			aszParams[2] = new StringBuffer(aszParams[2]).append(m_sDomain)
							.toString();

		// This is recorded before the request; _MakeConnection resets it to COMMAND_NONE if the
		// request ends with any error value.
		m_sLastCommand = COMMAND_FIRST;
		return  _MakeConnection(null, COMMAND_FIRST, aszParams);
	}


	//
	//  GotoLastPage - Makes a connection to the ElementServer when repositioning on
	//         the last page of a list.
	//
	//  returns    - the BufferedReader which in turn wraps Input/Output
	//    Streams from the connection.
	//
	//  throws     - NONE
	//
	public BufferedReader GotoLastPage ()
	{
		String[]  aszParams = new String [3];

		aszParams[0] = new StringBuffer("Q=").append(m_sQuery).toString();
		aszParams[1] = new StringBuffer("N=").append(Integer.toString(m_nChunkSize))
				.toString();
		aszParams[2] = "D=";

		if (m_sDomain != null)
			aszParams[2] = new StringBuffer(aszParams[2]).append(m_sDomain)
						.toString();

		m_sLastCommand = COMMAND_LAST;
		return  _MakeConnection(null, COMMAND_LAST, aszParams);
	}


	//
	//  GotoNextPage - Makes a connection to the ElementServer when advancing to the
	//         next page of a list.
	//
	//		sLastBookmark - the last bookmark found by the current query
	//
	//  returns    - the BufferedReader which in turn wraps Input/Output
	//    Streams from the connection.
	//
	//  throws     - NONE
	//
	public BufferedReader GotoNextPage (String sLastBookmark)
	{
		String[]  aszParams = new String [4];

		// The bookmark travels as E= and marks where the next page continues, so it must be
		// non-null and non-empty.
		Debug.Assert (sLastBookmark != null, "sLastBookmark should not be null (b)");

		Debug.Assert (sLastBookmark.length() > 0, "sLastBookmark lenght should not be zero");

		aszParams[0] = new StringBuffer("Q=").append(m_sQuery).toString();
		aszParams[1] = new StringBuffer("E=").append(sLastBookmark).toString();
		aszParams[2] = new StringBuffer("N=").append(Integer.toString(m_nChunkSize))
				.toString();
		aszParams[3] = "D=";

		if (m_sDomain != null)
			aszParams[3] = new StringBuffer(aszParams[3]).append(m_sDomain)
						.toString();

		m_sLastCommand = COMMAND_NEXT;
		return  _MakeConnection(null, COMMAND_NEXT, aszParams);
	}


	//
	//  GotoPreviousPage - Makes a connection to the ElementServer when backing up 
	//		to the previous page.
	//
	//  returns    - the BufferedReader which in turn wraps Input/Output
	//    Streams from the connection.
	//
	//  throws     - NONE
	//
	public BufferedReader GotoPreviousPage (String sFirstBookmark)
	{
		String[]  aszParams = new String [4];

		// ensure sFirstBookmark exists

		Debug.Assert (sFirstBookmark != null, "sFirstBookmark should not be null");
		Debug.Assert (sFirstBookmark.length() > 0, 
			"sFirstBookmark lenght should not be zero");

		aszParams[0] = new StringBuffer("Q=").append(m_sQuery).toString();
		aszParams[1] = new StringBuffer("E=").append(sFirstBookmark).toString();
		aszParams[2] = new StringBuffer("N=").append(Integer.toString(m_nChunkSize))
			.toString();
		aszParams[3] = "D=";

		if (m_sDomain != null)
			aszParams[3] = new StringBuffer(aszParams[3]).append(m_sDomain)
				.toString();

		m_sLastCommand = COMMAND_PREVIOUS;
		return  _MakeConnection(null, COMMAND_PREVIOUS, aszParams);
	}
	//
	//  Seek - Makes a connection to the ElementServer when seeking a specific item
	//         in the current query.
	//
	//  returns    - the BufferedReader which in turn wraps Input/Output
	//    Streams from the connection.
	//
	//  throws     - NONE
	//
	public BufferedReader Seek (String sSeekKey)
	{
		String[]  aszParams = new String [4];

		aszParams[0] = new StringBuffer("Q=").append(m_sQuery).toString();
		aszParams[1] = new StringBuffer("N=").append(Integer.toString(m_nChunkSize))
				.toString();
		// Here E= carries the seek key and comes after N=. Unlike the paging bookmarks, the key is
		// not checked.
		aszParams[2] = new StringBuffer("E=").append(sSeekKey).toString();
		aszParams[3] = "D=";

		if (m_sDomain != null)
			aszParams[3] = new StringBuffer(aszParams[3]).append(m_sDomain)
				.toString();

		m_sLastCommand = COMMAND_SEEK;
		return  _MakeConnection(null, COMMAND_SEEK, aszParams);
	}


	//
	//  SetChunkSize - Method to allow the number of items per page to change.
	//
	//  params     - chunk size - if <= 0 uses the default chunk size
	//
	//  throws     - NONE
	//
	public void SetChunkSize (int nChunkSize)
	{
		// Zero or negative sizes restore the default of 500 rather than being ignored.
		if (nChunkSize > 0)
			m_nChunkSize = nChunkSize;
		else
			m_nChunkSize = DEFAULT_CHUNK_SIZE;
	}


	//
	//  SetCodeBase - Set the CodeBase for this applet.
	//
	//  params     - urlCodeBase
	//
	//  throws     - NONE
	//
	public void SetCodeBase (URL urlCodeBase)
	{
		m_urlCodeBase = urlCodeBase;
	}


	//
	//  SetDomain - Set the servers' currently used domain
	//
	//  params     - sDomain
	//
	//  throws     - NONE
	//
	public void SetDomain (String sDomain)
	{
		m_sDomain = sDomain;
	}


	//
	//  SetMinChunkSize - Set the MinChunkSize. If the current ChunkSize is less
	//    than the parameter then set it to the parameter. 
	//
	//  params     - count.
	//
	//  throws     - NONE
	//
	public void SetMinChunkSize (int nMinChunkSize)
	{
		// This only ever raises the size; a smaller minimum leaves it unchanged, and there is no
		// upper bound.
		if (m_nChunkSize < nMinChunkSize)
			m_nChunkSize = nMinChunkSize;
	}


	//
	//  SetQuery - Method to allow a query string to be set and reset.
	//
	//  params     - sQuery - query to send to the ElementServer.
	//
	//  throws     - NONE
	//
	public void SetQuery (String sQuery)
	{
		// A null query means the match-all default "*".
		String sRealQuery = (sQuery == null ? DEFAULT_QUERY : sQuery);

		// The strings are compared by reference, so an equal but distinct string also counts as a
		// change. Any change clears the last command.
		if (m_sQuery != sRealQuery)
		{
			m_sLastCommand = COMMAND_NONE;
			m_sQuery = sRealQuery;
		}
	}


	//
	//  SetServer - Set the server path for this applet.
	//
	//  params     - sServer
	//
	//  throws     - NONE
	//
	public void SetServer (String sServer)
	{
		if (sServer == null)
			sServer = "";

		if (sServer.length() > 0)
		{
			// The server is normalised to one leading '/' and no trailing '/', so "docs/" becomes
			// "/docs"; an empty server stays empty.
			if (sServer.charAt(0) != '/')
				sServer = new StringBuffer("/").append(sServer).toString();

			if (sServer.charAt(sServer.length()-1) == '/')
			{
				// remove trailing slash

				sServer = sServer.substring (0, sServer.length() -1);
			}
		}

		m_sServer = sServer;
	}


	//
	//  _MakeConnection - Makes a connection to the ElementServer and then validate
	//		the initial return code.
	//
	//		Arguments are the path on the server, and a command and optional parameters
	//		based on the ASAP specification.
	//
	//		The commands below all accept the same parameters
	//			D=dd	Set domain.
	//			N=nn	Set chunk size.
	//			E=ee	Set key or bookmark in the list.
	//			Q=qq	Set query string.
	//				
	//  params     - aszParams - array of server parameters, each in the form k=v
	//               sCommand - Query Method/Command
	//
	//  returns    - the BufferedReader which in turn wraps Input/Output
	//    Streams from the connection.
	//
	//  throws     - NONE
	//
	private BufferedReader _MakeConnection ( String sPath, 
		String sCommand, String[] aszParams)
	{
		BufferedReader in = null;
		InputStreamReader  inputStream;

		// Without a code base there is no protocol, host or port to address, so the result is
		// CODEBASE_ERROR and an empty reader.
		if (m_urlCodeBase != null)
		{
			String sParams = "";

			if (sPath == null)
				sPath = "";
			else if (sPath.length() > 0)
			{
				if (sPath.charAt(0) != '/')
					sPath = new StringBuffer("/").append(sPath).toString();
		
				URLEncoder.encode (sPath);
			}

			// The command follows "C=" directly, so an '=' in it would corrupt the query.
			Debug.Assert (sCommand.indexOf ('=') == -1, "Invalid command: " + sCommand);

			// Build the parameter string from the array
			if (aszParams != null)
			{
				for (int i = 0 ; i < aszParams.length; i++)
				{
					// Each entry must be k=v. It is prefixed with '&' and encoded, so "Q=a&b"
					// becomes "&Q=a%26b".
					Debug.Assert (aszParams[i].indexOf ('=') != -1, "Invalid parameter: " +
						aszParams[i]);
					sParams = (new StringBuffer (sParams)).append ('&')
						.append (Encode(aszParams[i])).toString();
				}
			}

			String sURL = BuildURL (sPath, Encode(sCommand), sParams);
	
			try
			{
				// Only the path and query come from sURL; protocol, host and port are the code
				// base's. A port of -1 selects the protocol default.
				URL urlRequest = new URL (m_urlCodeBase.getProtocol(), 
					m_urlCodeBase.getHost(), m_urlCodeBase.getPort(), sURL);

				ElementRequest  req = new ElementRequest (urlRequest);
				req.start ();

				inputStream = req.getData();

				in = new BufferedReader (inputStream);
				
				// We are only looking at the first line of the stream. We expect the
				// 	server typically to return either:
				//		ok (xxxx)	- In the xxxx count follows indicating the number of
				//			items available from the current bookmark (or approximately
				//			that number).
				// or
				//		error x		- Where x is an integer refering to a specific
				//			error.

				sURL = in.readLine();

				// sURL is reused for the first status line. Only that line is consumed; the caller
				// reads the rest from the same reader.
				Debug.Assert (sURL != null, "Could not readLine() from data input stream.");

				// Only an "error n" line yields a server code. Any other first line, such as
				// "ok (xxxx)", is SUCCESS; end of stream stores INVALID_ERROR.
				if (sURL != null && sURL.startsWith("error "))
				{
					// Six characters is the length of "error "; a non-numeric remainder becomes
					// INVALID_ERROR.
					try { m_nLastError = Integer.parseInt(sURL.substring(6)); }
					catch (NumberFormatException e)
					{ m_nLastError = INVALID_ERROR; }
				}
				else
				{
					m_nLastError = (sURL == null ? INVALID_ERROR : SUCCESS);
				}
			}
			catch (MalformedURLException e)
			{
				// Each failure returns an empty reader in place of null, so callers can read at
				// once and readLine simply yields null.
				Debug.Assert (false, "Invalid URL" + sURL);
				m_nLastError = INVALID_URL;
				in = new BufferedReader (new StringReader(""));
			}
			catch (IOException e)
			{
				Debug.Assert (false, "IO Exception caught");
				m_nLastError = IO_ERROR;
				if (in != null)
					try { in.close (); } catch (IOException x) { }
				in = new BufferedReader (new StringReader(""));
			}
			catch (SecurityException e)
			{
				Debug.Assert (false, e.getMessage() + "(this error usually occurs when " +
					"the browser security does not allow Java applets to make Internet requests)");
				m_nLastError = SECURITY_ERROR;
				in = new BufferedReader (new StringReader(""));
			}
		}
		else
		{
			// m_urlCodeBase not set or defaulted to null

			m_nLastError = CODEBASE_ERROR;
			in = new BufferedReader (new StringReader(""));
		}
		// Any value other than SUCCESS clears the recorded command.
		if (m_nLastError != SUCCESS)
		{
			m_sLastCommand = COMMAND_NONE;
		}

		Debug.Assert (in != null, "_MakeConnection about to return NULL!!!");

		return  in;
	}

	public static String percentEncode (char c)
	{
		StringBuffer buf = new StringBuffer();

		buf.append("%");
		// Pads to two hex digits, e.g. 0x0a becomes "%0a".
		if (c < 16)	// only have single digit
			buf.append("0");
		buf.append(Integer.toHexString(c));

		return buf.toString();
	}

	public static String utf8PercentEncode (String s)
	{
		StringBuffer sb = new StringBuffer();

		for (int i=0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// ASCII passes through unchanged; escaping it is left to the caller.
			if (c < 0x80)
				sb.append(c);
			else if (c < 0x0800) {
				// Two-byte form for 0x80 to 0x7ff: the high 5 bits go after 0xc0 and the low 6
				// bits after 0x80.
				sb.append(percentEncode((char) (0xc0 + c/0x40)));
				sb.append(percentEncode((char) (0x80 + c % 0x40)));
			}
			else { //3 byte encoding
					// Three-byte form, e.g. 0x20ac becomes "%e2%82%ac": 0xe0+2, then 0x80+2, then
					// 0x80+0x2c.
					sb.append(percentEncode((char) (0xe0 + c / 0x1000)));
					char temp = ((char) (c % 0x1000));
					sb.append(percentEncode((char) (0x80 + temp / 0x40)));
					sb.append(percentEncode((char) (0x80 + temp % 0x40)));
			}
		}

		return sb.toString();
	}

}
