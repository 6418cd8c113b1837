/*
 * Holds two sets of DSA domain parameters, built once in a static block from fixed constants.
 * parseSignature checks a DER SEQUENCE of two INTEGERs field by field and also accepts the
 * indefinite-length form with its two zero terminator bytes. It passes r and s to padAndWrite,
 * which fits each to 20 bytes.
 */
package prirono;

import java.math.BigInteger;
import java.security.SignatureException;
import prirono.util.ByteConsumer;
import prirono.util.OctoBuffer;

public final class EcdsaParams {
	public static final DsaParameters altDomainParams;
	public static final DsaParameters domainParams;

	// Checks a DER-encoded (r, s) signature and writes r and s to the consumer as 20-byte values.
	public static int parseSignature(byte[] data, int offset, int length, ByteConsumer consumer)
			throws SignatureException {
		// A length of 0 means read to the end of data; any other length must match the encoding
		// exactly, which is checked after parsing.
		int available = length != 0 ? length : data.length - offset;
		// 8 bytes is the smallest encoding: 2 for the sequence header plus 3 for each INTEGER with
		// one content byte.
		if (available < 8) {
			throw new SignatureException("too short in general");
		} else if (data[offset] != 48) {
			throw new SignatureException("not an ASN.1 sequence");
		} else {
			byte seqLen = data[offset + 1];
			// Long-form lengths are rejected: only the short form 0..127 or the marker -128 (0x80)
			// passes, and a non-positive seqLen is handled as the indefinite form below.
			if (seqLen < 0 && seqLen != -128) {
				throw new SignatureException("bad ASN.1 CER/DER syntax");
			} else if (seqLen + 2 > available) {
				throw new SignatureException("encoding ends prematurely");
			} else if (data[offset + 2] != 2) {
				throw new SignatureException("bad ASN.1 key syntax");
			} else {
				// Masking with 255 reads the length byte as unsigned.
				int rLen = data[offset + 3] & 255;
				if (rLen + 6 > available) {
					throw new SignatureException("encoding ends prematurely");
				} else if (rLen != 0 && data[offset + 4] >= 0 && rLen <= 21
						&& (rLen != 21 || data[offset + 4] == 0)) {
					int sPos = offset + 4 + rLen;
					if (data[sPos] != 2) {
						throw new SignatureException("bad ASN.1 key syntax");
					} else {
						int sLen = data[sPos + 1] & 255;
						int end = sPos + 2 + sLen;
						// end is one past the last byte of s and must stay within the available
						// bytes.
						if (end > offset + available) {
							throw new SignatureException("encoding ends prematurely");
						} else if (sLen != 0 && data[sPos + 2] >= 0 && sLen <= 21
								&& (sLen != 21 || data[sPos + 2] == 0)) {
							// In the definite form, the sequence length must equal both INTEGER
							// headers (2+2) plus their contents: rLen 20 and sLen 21 need seqLen
							// 45.
							if (seqLen > 0) {
								if (seqLen != sLen + rLen + 4) {
									throw new SignatureException("inconsistent ASN.1 lengths");
								}
							} else {
								// The indefinite form needs two zero end-of-contents bytes after
								// s, and they count toward the returned length.
								if (end + 2 > available + offset) {
									throw new SignatureException("encoding ends prematurely");
								}

								if (data[end] != 0 || data[end + 1] != 0) {
									throw new SignatureException("bad terminator bytes");
								}

								end += 2;
							}

							// The return value is the number of bytes consumed: 47 for the
							// definite example above (2-byte header plus 45).
							if (length != 0 && length != end - offset) {
								throw new SignatureException("good ASN.1, but got only takes up " + (end - offset)
										+ " of " + length + " bytes");
							} else {
								// r is written first, then s, each fitted to 20 bytes.
								padAndWrite(data, offset + 4, rLen, consumer, 20);
								padAndWrite(data, sPos + 2, sLen, consumer, 20);
								return end - offset;
							}
						} else {
							throw new SignatureException("s is void, too large, or negative");
						}
					}
				} else {
					throw new SignatureException("r is void, too large, or negative");
				}
			}
		}
	}

	private static void padAndWrite(byte[] buf, int off, int len, ByteConsumer consumer, int padTo) {
		// A shorter value gets one advance(0) call per missing byte before its content, so a
		// 19-byte r gives one call and then 19 bytes. A longer value keeps only its trailing padTo
		// bytes, so a 21-byte value drops its leading zero.
		if (len < padTo) {
			for (int i = len; i < padTo; ++i) {
				consumer.advance(0);
			}

			consumer.write(buf, off, len);
		} else {
			consumer.write(buf, off + len - padTo, padTo);
		}

	}

	static {
		// Each parameter is built as a positive BigInteger (signum 1) from buffer.toBytes() once
		// its longs and ints are written. The first triple becomes domainParams and the second
		// altDomainParams.
		OctoBuffer buffer = new OctoBuffer(128);
		buffer.writeLong(-180333646061432279L);
		buffer.writeLong(5971573665579197671L);
		buffer.writeLong(-715589301937683456L);
		buffer.writeLong(-4386999164965149079L);
		buffer.writeLong(4998221677599611197L);
		buffer.writeLong(-8261577814844261840L);
		buffer.writeLong(-663265728906428101L);
		buffer.writeLong(-9215151607117356873L);
		buffer.writeLong(7753316905856770024L);
		buffer.writeLong(322869539762060201L);
		buffer.writeLong(-2882664649969878185L);
		buffer.writeLong(-1745522374288145157L);
		buffer.writeLong(-8937723566892056011L);
		buffer.writeLong(6058284976715265653L);
		buffer.writeLong(-887724377323671566L);
		buffer.writeLong(2450830787831398855L);
		BigInteger first = new BigInteger(1, buffer.toBytes());
		buffer.writeInt(-1755295601);
		buffer.writeLong(1523074072778553730L);
		buffer.writeLong(-6707122033226408715L);
		BigInteger second = new BigInteger(1, buffer.toBytes());
		buffer.writeLong(-585009979889861154L);
		buffer.writeLong(-3765946775845185607L);
		buffer.writeLong(8760820397034367618L);
		buffer.writeLong(-479831224139414937L);
		buffer.writeLong(5861812660530862415L);
		buffer.writeLong(-1841683005144255415L);
		buffer.writeLong(1617113221819799059L);
		buffer.writeLong(-5201928931874658591L);
		buffer.writeLong(4329782830599802152L);
		buffer.writeLong(-2259771143404411275L);
		buffer.writeLong(-7967250924714712779L);
		buffer.writeLong(7129756085476467771L);
		buffer.writeLong(-3700567192621707127L);
		buffer.writeLong(-6303948894402928890L);
		buffer.writeLong(-7887097766340766427L);
		buffer.writeLong(7206124699331283242L);
		BigInteger third = new BigInteger(1, buffer.toBytes());
		domainParams = new DsaParameters(first, second, third);
		buffer.writeLong(-241361706359272774L);
		buffer.writeLong(2805686454390248045L);
		buffer.writeLong(-5730636604317643490L);
		buffer.writeLong(-5430768357964638290L);
		buffer.writeLong(140556694466751990L);
		buffer.writeLong(3752560485473487259L);
		buffer.writeLong(-3669542210063724207L);
		buffer.writeLong(-4772620542318924265L);
		first = new BigInteger(1, buffer.toBytes());
		buffer.writeInt(-1775313460);
		buffer.writeLong(3935225296602926822L);
		buffer.writeLong(-5286901773226854203L);
		second = new BigInteger(1, buffer.toBytes());
		buffer.writeLong(7459211894207607886L);
		buffer.writeLong(-1649925202676698711L);
		buffer.writeLong(-6128760343800623772L);
		buffer.writeLong(-8749617571601900642L);
		buffer.writeLong(3819909493151750679L);
		buffer.writeLong(-8040698648852077810L);
		buffer.writeLong(2026727813382251018L);
		buffer.writeLong(7800637322654469284L);
		third = new BigInteger(1, buffer.toBytes());
		altDomainParams = new DsaParameters(first, second, third);
	}
}
