/*
 * Stand-in for the ASAP element server that WordWheel fetches its list from, which is outside code
 * that can't be had. It listens on 127.0.0.1, answers every request whose query has F=element from
 * word lists in a folder (one element a line in <D>.txt, UTF-8; an empty D is default.txt), and
 * serves the files of a web folder for plain GETs.
 *
 *   java -cp target/classes AsapServer <port> <web folder> <lists folder>
 *
 * A bookmark is a position in the filtered list, sorted ignoring case.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AsapServer implements HttpHandler
{
	private static final String ERROR_COMMAND = "error 1";
	private static final String ERROR_DOMAIN = "error 2";
	private static final String ERROR_BOOKMARK = "error 3";

	private File m_webDir;
	private File m_listDir;

	public AsapServer(File webDir, File listDir) throws IOException
	{
		m_webDir = webDir.getCanonicalFile();
		m_listDir = listDir;
	}

	public static HttpServer start(int nPort, File webDir, File listDir) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", nPort), 0);
		server.createContext("/", new AsapServer(webDir, listDir));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("AsapServer on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		Hashtable params = new Hashtable();
		String sQuery = exchange.getRequestURI().getRawQuery();
		StringTokenizer st = new StringTokenizer(sQuery == null ? "" : sQuery, "&");
		while (st.hasMoreTokens())
		{
			String sPair = st.nextToken();
			int i = sPair.indexOf('=');
			if (i > 0)
				params.put(sPair.substring(0, i), URLDecoder.decode(sPair.substring(i + 1), "UTF-8"));
		}

		byte[] body = null;
		String sType = "text/plain; charset=utf-8";
		if ("element".equals(params.get("F")))
		{
			body = element(params).getBytes("UTF-8");
		}
		else
		{
			File file = new File(m_webDir, exchange.getRequestURI().getPath()).getCanonicalFile();
			if (file.isDirectory())
				file = new File(file, "index.html");
			if (file.getPath().startsWith(m_webDir.getPath()) && file.isFile())
			{
				body = Files.readAllBytes(file.toPath());
				if (file.getName().endsWith(".html"))
					sType = "text/html; charset=utf-8";
				else if (file.getName().endsWith(".gif"))
					sType = "image/gif";
			}
		}

		int nStatus = 200;
		if (body == null)
		{
			nStatus = 404;
			body = "not found".getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", sType);
		exchange.sendResponseHeaders(nStatus, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/**
	 * Answers one element request: the status line, then the element to select, a bookmark, the
	 * count, the elements and another bookmark, in the page's direction.
	 */
	private String element(Hashtable params) throws IOException
	{
		String sCommand = param(params, "C");
		Vector list = readList(param(params, "D"));
		if (list == null)
			return ERROR_DOMAIN + "\n";

		Pattern query = toPattern(param(params, "Q"));
		Vector filtered = new Vector();
		for (int i = 0; i < list.size(); i++)
		{
			if (query.matcher((String) list.elementAt(i)).matches())
				filtered.addElement(list.elementAt(i));
		}

		int nTotal = filtered.size();
		int nStart, nEnd;
		boolean bForward = true;
		String sSelect = "";
		try
		{
			int nSize = Integer.parseInt(param(params, "N"));
			if (sCommand.equals("first"))
			{
				nStart = 0;
				nEnd = Math.min(nSize, nTotal);
			}
			else if (sCommand.equals("last"))
			{
				nEnd = nTotal;
				nStart = Math.max(nTotal - nSize, 0);
				bForward = false;
			}
			else if (sCommand.equals("next") || sCommand.equals("prev"))
			{
				int nBookmark = Integer.parseInt(param(params, "E"));
				if (nBookmark < 0 || nBookmark > nTotal)
					return ERROR_BOOKMARK + "\n";
				bForward = sCommand.equals("next");
				nStart = bForward ? nBookmark : Math.max(nBookmark - nSize, 0);
				nEnd = bForward ? Math.min(nBookmark + nSize, nTotal) : nBookmark;
			}
			else if (sCommand.equals("seek"))
			{
				String sKey = param(params, "E");
				int nFound = nTotal - 1;
				for (int i = 0; i < nTotal; i++)
				{
					if (((String) filtered.elementAt(i)).compareToIgnoreCase(sKey) >= 0)
					{
						nFound = i;
						break;
					}
				}
				if (nFound >= 0)
					sSelect = (String) filtered.elementAt(nFound);
				nStart = Math.max(Math.min(nFound, nTotal - nSize), 0);
				nEnd = Math.min(nStart + nSize, nTotal);
			}
			else
				return ERROR_COMMAND + "\n";
		}
		catch (NumberFormatException e)
		{
			return ERROR_BOOKMARK + "\n";
		}

		String sStartMark = (nStart == 0 ? "" : Integer.toString(nStart));
		String sEndMark = (nEnd >= nTotal ? "" : Integer.toString(nEnd));
		StringBuffer reply = new StringBuffer("ok (");
		reply.append(bForward ? nTotal - nStart : nEnd).append(")\n");
		reply.append(sSelect).append('\n');
		reply.append(bForward ? sStartMark : sEndMark).append('\n');
		reply.append(nEnd - nStart).append('\n');
		for (int i = 0; i < nEnd - nStart; i++)
			reply.append(filtered.elementAt(bForward ? nStart + i : nEnd - 1 - i)).append('\n');
		reply.append(bForward ? sEndMark : sStartMark).append('\n');
		return reply.toString();
	}

	private static String param(Hashtable params, String sName)
	{
		String sValue = (String) params.get(sName);
		return (sValue == null ? "" : sValue);
	}

	/**
	 * The list named by the domain, sorted ignoring case, or null when there is no such list.
	 */
	private Vector readList(String sDomain) throws IOException
	{
		if (sDomain.length() == 0)
			sDomain = "default";
		File file = new File(m_listDir, sDomain + ".txt");
		if (sDomain.indexOf('/') != -1 || sDomain.indexOf('\\') != -1 || !file.isFile())
			return null;

		Vector list = new Vector();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		String sLine;
		while ((sLine = in.readLine()) != null)
		{
			if (sLine.trim().length() > 0)
				list.addElement(sLine.trim());
		}
		in.close();
		Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
		return list;
	}

	/**
	 * '*' matches any run of characters; every other character matches itself, ignoring case.
	 */
	private static Pattern toPattern(String sQuery)
	{
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < sQuery.length(); i++)
		{
			char c = sQuery.charAt(i);
			regex.append(c == '*' ? ".*" : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(),
			Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	}
}
