/**
 * Receives the outcome of an AppInfo request.
 */
public interface ResponseListener {
	public boolean isCancelled();
	public void onError(Exception e);
	/**
	 * AppInfo calls this only after appending the reply, and only when not cancelled.
	 */
	public void showResult();
}
