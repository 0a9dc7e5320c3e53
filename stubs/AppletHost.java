/*
 * Stand-in for a web browser with the Java plug-in, which doesn't run here. It reads a page, creates
 * the page's applets from the classpath with their <param> values, shows them in one Frame, then
 * calls init() and start() on each in page order. All the page's applets share this AppletContext,
 * which is also their window (netscape.javascript.JSObject): call() runs a function of the page's
 * <script> text in Rhino, where each applet is document.<name>.
 *
 *   java --limit-modules java.desktop -cp 'target/classes:target/dependency/*' AppletHost <page URL>
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.javascript.JSObject;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class AppletHost extends JSObject implements AppletContext
{
	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", FLAGS);
	private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", FLAGS);
	private static final Pattern SCRIPT = Pattern.compile("<script\\b[^>]*>(.*?)</script>", FLAGS);
	private static final Pattern ATTRIBUTE =
		Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", FLAGS);

	private Vector m_applets = new Vector();
	private Vector m_stubs = new Vector();
	private Hashtable m_names = new Hashtable();
	private Scriptable m_scope = null;
	private URL m_page = null;
	private URL m_codeBase = null;

	public static void main(String[] args) throws Exception
	{
		open(new URL(args[0]));
	}

	public static AppletHost open(URL page) throws Exception
	{
		AppletHost host = new AppletHost();
		host.load(page);
		return host;
	}

	private void load(URL page) throws Exception
	{
		StringBuffer text = new StringBuffer();
		InputStream in = page.openStream();
		Reader reader = new InputStreamReader(in, "UTF-8");
		char[] buffer = new char[4096];
		for (int n; (n = reader.read(buffer)) > 0; )
			text.append(buffer, 0, n);
		in.close();

		final Frame frame = new Frame(page.toString())
		{
			public boolean handleEvent(Event e)
			{
				if (e.id == Event.WINDOW_DESTROY)
					System.exit(0);
				return super.handleEvent(e);
			}
		};
		frame.setLayout(new FlowLayout(FlowLayout.LEFT));

		m_page = page;
		m_codeBase = new URL(page, ".");
		Matcher applets = APPLET.matcher(text);
		while (applets.find())
		{
			Hashtable attributes = attributes(applets.group(1));
			Hashtable params = new Hashtable();
			Matcher tags = PARAM.matcher(applets.group(2));
			while (tags.find())
			{
				Hashtable param = attributes(tags.group(1));
				params.put(((String) param.get("name")).toLowerCase(), param.get("value"));
			}

			String sCode = (String) attributes.get("code");
			Applet applet = (Applet) Class.forName(sCode.replaceFirst("\\.class$", "")).newInstance();
			Stub stub = new Stub(params);
			applet.setStub(stub);
			m_stubs.addElement(stub);
			applet.setPreferredSize(new Dimension(Integer.parseInt((String) attributes.get("width")),
				Integer.parseInt((String) attributes.get("height"))));
			if (attributes.get("name") != null)
				m_names.put(attributes.get("name"), applet);
			m_applets.addElement(applet);
			frame.add(applet);
		}

		StringBuffer script = new StringBuffer();
		Matcher scripts = SCRIPT.matcher(text);
		while (scripts.find())
			script.append(scripts.group(1)).append('\n');

		Context cx = Context.enter();
		try
		{
			m_scope = cx.initStandardObjects();
			Scriptable document = cx.newObject(m_scope);
			for (Enumeration e = m_names.keys(); e.hasMoreElements(); )
			{
				String sName = (String) e.nextElement();
				ScriptableObject.putProperty(document, sName, Context.javaToJS(m_names.get(sName), m_scope));
			}
			ScriptableObject.putProperty(m_scope, "document", document);
			cx.evaluateString(m_scope, script.toString(), page.toString(), 1, null);
		}
		finally
		{
			Context.exit();
		}

		// The applets must be showing before init: ElementCache reads font metrics through getGraphics().
		// All of it runs on the event thread, so that focus reaches an applet only after every init.
		EventQueue.invokeAndWait(new Runnable()
		{
			public void run()
			{
				frame.pack();
				frame.show();
				for (int i = 0; i < m_applets.size(); i++)
				{
					Applet applet = (Applet) m_applets.elementAt(i);
					applet.init();
					applet.validate();
					applet.start();
					((Stub) m_stubs.elementAt(i)).m_bActive = true;
				}
			}
		});
	}

	private static Hashtable attributes(String sTag)
	{
		Hashtable attributes = new Hashtable();
		Matcher m = ATTRIBUTE.matcher(sTag);
		while (m.find())
		{
			String sValue = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			attributes.put(m.group(1).toLowerCase(), sValue);
		}
		return attributes;
	}

	public Object call(String sMethod, Object[] args)
	{
		Context cx = Context.enter();
		try
		{
			Object[] jsArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++)
				jsArgs[i] = Context.javaToJS(args[i], m_scope);

			Function function = (Function) ScriptableObject.getProperty(m_scope, sMethod);
			Object result = function.call(cx, m_scope, m_scope, jsArgs);
			if (result instanceof CharSequence)
				return result.toString();
			if (result == null || result instanceof Undefined)
				return null;
			return Context.jsToJava(result, Object.class);
		}
		finally
		{
			Context.exit();
		}
	}

	public Applet getApplet(String sName)
	{
		return (Applet) m_names.get(sName);
	}

	public Enumeration getApplets()
	{
		return m_applets.elements();
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public void showStatus(String sStatus)
	{
		System.out.println(sStatus);
	}

	public AudioClip getAudioClip(URL url)
	{
		return null;
	}

	public void showDocument(URL url)
	{
	}

	public void showDocument(URL url, String sTarget)
	{
	}

	public void setStream(String sKey, InputStream stream)
	{
	}

	public InputStream getStream(String sKey)
	{
		return null;
	}

	public Iterator getStreamKeys()
	{
		return new Vector().iterator();
	}

	/**
	 * One applet's view of the page: its parameters, named ignoring case, and where it came from.
	 */
	private class Stub implements AppletStub
	{
		private Hashtable m_params;
		private boolean m_bActive = false;

		Stub(Hashtable params)
		{
			m_params = params;
		}

		public boolean isActive()
		{
			return m_bActive;
		}

		public URL getDocumentBase()
		{
			return m_page;
		}

		public URL getCodeBase()
		{
			return m_codeBase;
		}

		public String getParameter(String sName)
		{
			return (String) m_params.get(sName.toLowerCase());
		}

		public AppletContext getAppletContext()
		{
			return AppletHost.this;
		}

		// The page's layout is fixed, as in a page without script.
		public void appletResize(int nWidth, int nHeight)
		{
		}
	}
}
