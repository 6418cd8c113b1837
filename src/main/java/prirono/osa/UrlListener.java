package prirono.osa;

/**
 * Gets the URL that a media player plays the stream from.
 */
public interface UrlListener {
    void gotUrl(String url);
}
