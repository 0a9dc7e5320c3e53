/**
 * Receives a word to look up once typing has paused.
 */
public interface SeekCallback {
	public abstract void Seek(String word);
}
