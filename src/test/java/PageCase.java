import org.junit.After;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * A test that opens a Page of its own and closes it afterwards.
 */
public abstract class PageCase
{
	// a paging fault can loop for ever: the test fails instead of hanging
	@Rule
	public Timeout m_timeout = Timeout.seconds(30);

	protected Page m_page;

	@After
	public void close()
	{
		if (m_page != null)
			m_page.close();
	}
}
