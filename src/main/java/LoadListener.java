/**
 * Receives the outcome of an HttpFetcher request.
 */
public interface LoadListener {
	public boolean isCancelled();
	public void onError(Exception e);
	public void onComplete();
	/**
	 * GalleryView shows this code in its server error message.
	 */
	public void onErrorCode(int code);
}
