package prirono;

import java.math.BigInteger;
import java.security.spec.DSAParameterSpec;

/**
 * A DSA domain parameter set (prime p, subprime q, base g), usable wherever DSAParams is.
 */
public class DsaParameters extends DSAParameterSpec {

    public DsaParameters(BigInteger p, BigInteger q, BigInteger g) {
        super(p, q, g);
    }
}
