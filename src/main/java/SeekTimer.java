/**
 * Runs a background thread, started by the constructor, that delays lookups until the text stops
 * changing. word() or key() set the pending string, and run() polls it every 50 ms. Once the
 * string has stayed the same through a 300 ms wait, run() calls the callback's Seek once. Strings
 * built by key() are cleared after about 2000 ms of polling. All state shared between threads goes
 * through synchronized methods.
 */
public class SeekTimer extends Thread {

	private final long m_lCheckInterval = 50;
	private final long m_lDelayInterval = 300;
	private final long m_lTimeoutInterval = 2000;

	private SeekCallback m_Callback;
	private String m_sSeek = null;
	private boolean m_bTimeout = false;
	private boolean m_bRunning = true;

	public SeekTimer(SeekCallback callback) {
		m_Callback = callback;
		start();
	}

	public synchronized void clear() {
		// Reset the pending seek
		m_sSeek = null;
		m_bTimeout = false;
	}

	/**
	 * Builds the string from typed keys. A letter or digit is appended if key() built the current
	 * string; otherwise it starts a new one. Backspace removes the last character, and any other
	 * non-alphanumeric key clears the string. For example, 'a' then 'b' gives "ab", and backspace
	 * then gives "a".
	 */
	public synchronized void key(char key) {
		Character c = new Character(key);
		if ((m_sSeek != null && m_bTimeout) || !Character.isLetterOrDigit(key)) {
			if (Character.isLetterOrDigit(key)) {
				// If timeout has occurred and this is a letter/digit then append it
				m_sSeek += c.toString();
			} else if (key == '\b' && m_sSeek != null && m_sSeek.length() > 0) {
				// Backspace removes the last character
				m_sSeek = m_sSeek.substring(0,m_sSeek.length() - 1);
			} else {
				m_sSeek = null;
			}
		} else {
				m_sSeek = c.toString();
			}
		   m_bTimeout = true;
	}

	public synchronized void quit() {
		m_bRunning = false;
		// The interrupt wakes the sleep, so run ends through InterruptedException.
		interrupt();
	}

	public void run() {
		try {
			String sValue = null;
			String sSeek = null;
			boolean bChanged = false;
			long lTimeOut = 0;
			while (running()) {
				lTimeOut = 0;
				bChanged = false;
				while (running() && !bChanged) {
					Thread.sleep(m_lCheckInterval);
					if (timeout()) {
						lTimeOut += m_lCheckInterval;
						// With the timeout flag set, 40 polls of 50 ms reach 2000 ms and clear the
						// pending string.
						if (lTimeOut >= m_lTimeoutInterval) {
							clear();
							lTimeOut = 0;
						}
					}
					sSeek = seek();
					// Only a new non-null value counts as a change; going back to null does not.
					bChanged = ((sValue == null && sSeek != null) ||
								(sValue != null && sSeek != null && !sValue.equalsIgnoreCase(sSeek)));
					sValue = sSeek;
				}
				// A change during the 300 ms wait restarts the wait instead of firing; a cleared word
				// fires nothing.
				while (running() && sValue != null && bChanged) {
					Thread.sleep(m_lDelayInterval);
					sSeek = seek();
					// After a firing bChanged is false, so control returns to polling and the same
					// word is not sent again.
					bChanged = (sSeek == null || !sValue.equalsIgnoreCase(sSeek));
					if (!bChanged) {
						m_Callback.Seek(sValue);
					}
					sValue = sSeek;
				}
			}
		} catch (InterruptedException e) {
		}
	}

	public synchronized boolean running() {
    	return m_bRunning;
	}

	private synchronized String seek() {
			return m_sSeek;
	}

	private synchronized boolean timeout() {
			return m_bTimeout;
	}

	public synchronized void word(String word) {
		   // Execute the word wheel via delayed timer
		   m_sSeek = word;
		   // Clearing the flag means this word is never cleared by the timeout, and the next typed
		   // letter starts a new string.
		   m_bTimeout = false;

	}
}
