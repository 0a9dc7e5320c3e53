/*
 * Links a text field to a word-wheel applet on the same page or to JavaScript hook functions named
 * by the Set...Hook methods. On mouse clicks and key releases it takes the word around the
 * selection and hands it to a SeekTimer. That timer later calls Seek, which passes the word to the
 * seek hook or the word wheel. Up, down and page keys are forwarded to the word wheel. An
 * ACTION_EVENT takes a word from the select hook or from the wheel's current entry and puts it
 * into the text through Insert. A wheel that cannot be found when SetWordWheel runs is looked up
 * by name the first time GetWordWheel() is called.
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.TextField;

public class NotifyTextField extends TextField
			implements SeekCallback {

	private Applet m_applet = null;
	private SeekTimer m_seek = null;
	private boolean m_bJustGotFocus = false;
	private WordWheel m_wordWheel = null;
	private String m_sWordWheel = null;
	private String m_sQuery = null;
	private String m_sFocusHook = null;
	private String m_sSelectHook = null;
	private String m_sSeekHook = null;
	private String m_sInsertHook = null;

	public NotifyTextField(Applet applet) {
			 m_applet = applet;
			 m_seek = new SeekTimer(this);
	}

	/**
	 * Makes one lookup with the name that SetWordWheel stored and then clears the name, so a
	 * failed lookup is not tried again.
	 */
	private WordWheel GetWordWheel() {
		if ((m_wordWheel == null) && (m_sWordWheel != null)) {
			m_wordWheel = GetWordWheel(m_sWordWheel);
			m_sWordWheel = null;
		}
		return m_wordWheel;
	}

	/**
	 * Looks the applet up by name in the applet context. Returns null if it is absent or is not a
	 * WordWheel.
	 */
	public WordWheel GetWordWheel(String name) {
		Applet applet = m_applet.getAppletContext().getApplet(name);
		if (applet != null && applet instanceof WordWheel) {
			return (WordWheel) applet;
		}
		return null;
    }

	public void Insert(String word) {
		String sNewText;
		if (m_sInsertHook != null) {
			sNewText = callHook(m_sInsertHook, word);
		} else {
			// A selection of 0..0 appends the word to the end. Otherwise the word around the
			// selection is replaced. For example, with text "foo bar" and the caret at 5, the
			// start is 4 and the end is 6, giving "foo " + word.
			if ((getSelectionEnd() == 0) && (getSelectionStart() == 0)) {
				sNewText = getText() + word;
			} else {
				sNewText = getText().substring(0, getWordStart()) +
						word + getText().substring(getWordEnd() + 1);
			}
		}
		setText(sNewText);
	}

	/**
	 * SeekTimer calls this on its own thread, and a seek hook takes priority over the wheel. It
	 * reads m_wordWheel directly, so a wheel set only by name is used once GetWordWheel() has
	 * found it.
	 */
	public void Seek(String word) {
		if (m_sSeekHook != null) {
			callHook(m_sSeekHook, word);
		} else if (m_wordWheel != null) {
			m_wordWheel.Seek(word);
		}
	}

	public void SetFocusHook(String sMethod) {
			m_sFocusHook = sMethod;
	}

	public void SetInsertHook(String sMethod) {
			m_sInsertHook = sMethod;
	}

	public void SetSeekHook(String sMethod) {
			m_sSeekHook = sMethod;
	}

	public void SetSelectHook(String sMethod) {
			m_sSelectHook = sMethod;
	}

	public void SetWordWheel(String wheel, String query) {
		WordWheel wordWheel = GetWordWheel(wheel);
		if (wordWheel != null) {
			m_wordWheel = wordWheel;
		} else {
			m_sWordWheel = wheel;
		}
		m_sQuery = query;
	}

	/**
	 * Passes the word, the full text, the word bounds and the selection bounds to the named
	 * JavaScript function, and casts its result to String.
	 */
	private String callHook(String method, String word) {
		String sText = getText();
		Object[] args = {
			word,
			sText,
			new Integer(getWordStart()),
			new Integer(getWordEnd()),
			new Integer(getSelectionStart()),
			new Integer(getSelectionEnd())
		};
		return (String)JavaScript.CallMethod(m_applet, method, args);
	}

	private String getWord() {
		int nWordStart = getWordStart();
		int nWordEnd = getWordEnd();
		// If the end is before the start, the result is null. For example, text "foo " with the
		// caret at 4 gives start 4 and end 3.
		if (nWordEnd >= nWordStart) {
			return getText().substring(nWordStart,nWordEnd+1);
		} else {
			return null;
		}
	}

	/**
	 * Scans right from the selection end to the first whitespace and returns the index before it,
	 * or the last index if there is none. Empty text gives -1.
	 */
	private int getWordEnd() {
		int nWordEnd;
		String sText = getText();
		int nLength = sText.length();
		int nStart = getSelectionEnd();
		nWordEnd = nLength - 1;
		for (int i = nStart; i < nLength; i++) {
			if (Character.isSpace(sText.charAt(i))) {
				nWordEnd = i - 1;
				break;
			}
		}
		return nWordEnd;
}

/**
 * Scans left from the character before the selection start; the word begins just after the nearest
 * whitespace, or at 0.
 */
private int getWordStart() {
	int nWordStart;
	String sText = getText();
	int nStart = getSelectionStart();
	nWordStart = 0;
	for (int i = nStart - 1; i >= 0; i--) {
		if (Character.isSpace(sText.charAt(i))) {
			nWordStart = i + 1;
			break;
		}
	}
	return nWordStart;
}

public boolean handleEvent(Event evt) {
	// On focus, unless a focus hook takes over, the wheel gets the stored query, this applet as
	// its edit box, and a move to its first entry.
	if (evt.id == Event.GOT_FOCUS) {
		boolean value = super.handleEvent(evt);
		if (m_sFocusHook != null) {
			callHook(m_sFocusHook, null);
		} else if (GetWordWheel() != null) {
			if (m_sQuery != null) {
				m_wordWheel.SetQuery(m_sQuery);
			}
			m_wordWheel.SetEditBox((EditBox)m_applet);
			m_wordWheel.ToFirst();
		}
		return value;
	} else if (evt.id == Event.MOUSE_DOWN) {
			boolean value = super.handleEvent(evt);
			if ((GetWordWheel() != null) || (m_sSeekHook != null)) {
				String sWord = getWord();
				if (sWord != null) {
					m_seek.word(sWord);
				}
			}
			return value;
	} else if ((evt.id == Event.KEY_ACTION) && ((evt.key == Event.UP) || (evt.key == Event.DOWN) || (evt.key == Event.PGUP) || (evt.key == Event.PGDN))) {

		// navigation keys are forwarded to the word wheel
		if (GetWordWheel() != null) {
			// Returns true without passing these keys to the field, so they only scroll the wheel.
			m_wordWheel.postEvent(evt);
		}
		return true;

	} else if ((evt.id == Event.KEY_RELEASE) || (evt.id == Event.KEY_ACTION_RELEASE)) {

			boolean value = super.handleEvent(evt);
			if ((GetWordWheel() != null) || (m_sSeekHook != null)) {
				String sWord = getWord();
				if (sWord != null) {
					m_seek.word(sWord);
				}
			}
			return value;
	} else if (evt.id == Event.ACTION_EVENT) {
			String sWord = null;
			// The select hook gets the current word and may return a different one. A null result
			// inserts nothing.
			if (m_sSelectHook != null) {
				sWord = getWord();
				sWord = callHook(m_sSelectHook, sWord);
			} else if (GetWordWheel() != null) {
				sWord = m_wordWheel.GetCurrent();
			}
			if (sWord != null) {
					Insert(sWord);
			}
			return true;
	} else {
			return super.handleEvent(evt);
	}
}
}
