package prirono.osa;

/**
 * Asked for credentials when the plugin wants them; answers through
 * {@link StreamPlayer#setAuthorization(String, String)}.
 */
public interface StreamingAuthenticator {
    void authenticateId(String id, StreamPlayer player);
}
