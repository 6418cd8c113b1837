/*
 * Builds an HTTP Digest Authorization header for requests. The constructor hashes username, realm
 * and password once into ha1 through the builder. authorize takes the clock reading as the nonce
 * and chooses auth-int for requests with a body or auth otherwise. It has the builder digest the
 * request path with ha1, then writes qop, username, realm, nonce and response into the header,
 * quoting all of them except qop.
 */
package prirono;

public final class DigestAuth {
  public final String username, realm;
  private final byte[] ha1;
  private final DigestAuthBuilder digest = new DigestAuthBuilder ();
  private final TimeSource clock;

  public void authorize ( HttpRequestHeader request )  {
    String nonce = Long.toString ( clock.currentTime2 () );
    String qop = request.isBodyMethod ()? "auth-int": "auth";

    digest.writeAuthHeader ( request, ha1, request.getPath (), nonce, "", "", qop );

    String response = prirono.util.StringCodec.decode ( prirono.util.StringCodec.encode ( digest.digest.result () ) );
    prirono.util.TextBuilder header = new prirono.util.TextBuilder ( "Digest qop=" );
    header.appendOrNull ( qop ).appendOrNull ( ", username=" );
    HttpUtil.appendQuoted ( header, username );
    HttpUtil.appendQuoted ( header.appendOrNull ( ", realm=" ), realm );
    HttpUtil.appendQuoted ( header.appendOrNull ( ", nonce=" ), nonce );
    HttpUtil.appendQuoted ( header.appendOrNull ( ", response=" ), response );
    request.setHeader ( "Authorization", header.toString () );
  }

  public DigestAuth ( TimeSource clock, String username, String realm, String password )  {
    this.clock = clock;
    this.username = username;
    this.realm = realm;
    this.ha1 = digest.computeDigest ( username, realm, password );
  }

  public DigestAuth ( TimeSource clock, String username, String password )  {
    // Uses a fixed default realm.
    this ( clock, username, "octowebapi", password );
  }
}
