package prirono;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the MD5 values of HTTP digest authentication (RFC 2617). writeAuthHeader leaves the
 * request's response value in digest, as lowercase hex.
 */
final class DigestAuthBuilder {
  /** Holds the last computed response. */
  static final class Digest {
    private String hex = "";

    public String result () {
      return hex;
    }
  }

  final Digest digest = new Digest ();
  private final MessageDigest md5;

  DigestAuthBuilder () {
    try {
      md5 = MessageDigest.getInstance ( "MD5" );
    } catch ( NoSuchAlgorithmException e ) {
      throw new RuntimeException ( e );
    }
  }

  /**
   * HA1: MD5 of "username:realm:password".
   */
  byte[] computeDigest ( String username, String realm, String password ) {
    return md5.digest ( prirono.util.StringCodec.encode ( username + ":" + realm + ":" + password ) );
  }

  /**
   * response = MD5(hex(HA1):nonce:nc:cnonce:qop:hex(HA2)), with HA2 = MD5(method:uri), and for
   * auth-int MD5(method:uri:hex(MD5(body))).
   */
  void writeAuthHeader ( HttpRequestHeader request, byte[] ha1, String uri, String nonce, String cnonce, String nc, String qop ) {
    String a2 = request.getMethod () + ":" + uri;
    if ( qop.equals ( "auth-int" ) )
      a2 = a2 + ":" + toHex ( md5.digest ( request.current ().toBytes () ) );
    String ha2 = toHex ( md5.digest ( prirono.util.StringCodec.encode ( a2 ) ) );
    String value = toHex ( ha1 ) + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2;
    digest.hex = toHex ( md5.digest ( prirono.util.StringCodec.encode ( value ) ) );
  }

  private static String toHex ( byte[] bytes ) {
    StringBuilder sb = new StringBuilder ( bytes.length * 2 );
    for ( byte b : bytes ) {
      sb.append ( Character.forDigit ( ( b >> 4 ) & 15, 16 ) ).append ( Character.forDigit ( b & 15, 16 ) );
    }
    return sb.toString ();
  }
}
