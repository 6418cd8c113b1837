package prirono;

import prirono.util.OctoBuffer;
import prirono.util.StringCodec;

/** 
 * A UDP request: name, total length, sequence and a final flag.
 *
 */
public final class UdpRequest {
    /**
     *
     * Write body.
     *
     */
    private void writeBody(final OctoBuffer buf) {
        // The order of the fields must match the overhead counted in ofSized: 4+4+name+4+4+1.
        buf.writeInt(4); /* version */
        buf.writeLengthPrefixed(truncatedName);
        buf.writeInt(totalLength);
        buf.writeInt(sequence);
        buf.writeBoolean(isFinal);
        if (!isFinal) {
            //pad the request up to its total length
            int expectedSize = (totalLength - baseSize) - buf.describe();
            // A negative padding size is reported before the array is allocated.
            if (expectedSize < 0) {
                Assert.checkWithMessage(false,truncatedName+"{%]ZVM"+totalLength+
                                        "{%]ZVM"+baseSize+"{%]ZVM"+buf.describe());
            }
            byte[] ary = new byte[expectedSize];
            // The padding pattern is (42+k)*(k+1) truncated to a byte: 42, 86, 132 becomes -124,
            // and so on.
            for (int i = 0, b = 42; i < ary.length; b++) {
                ary[i] = (byte)(b*++i);
            }
            buf.write(ary);
        }
    }

    /**
     * Turns the request to a string method.
     *
     * @return the string
     */
    @Override
	public String toString() {
        return "UdpReq("+baseSize+", "+truncatedName+", "+totalLength+", "+isFinal+")";
    }


    /**
     * The name is max 40 bytes in UTF-8.
     * <code>truncatedName</code> is the truncated name of the element we are making
     * the request for.
     */
    public final String truncatedName;

    /**
     * <code>totalLength</code> is the length of data we are making the request for.
     */
    public final int totalLength;

    /**
     * <code>sequence</code> is the sequence number of this request chunk.
     */
    public final int sequence;

    /**
     * <code>isFinal</code> this flag marks the last request chunk.
     */
    public final boolean isFinal;
    
    private final int baseSize;

    private UdpRequest(String name, int totalLength, int sequence, boolean isFinal, int baseSize) {
        this.truncatedName = truncateName(name);
        this.totalLength = totalLength;
        this.sequence = sequence;
        this.isFinal = isFinal;
        this.baseSize = baseSize;
    }

    /**
     * Trim the name to a max of 40 bytes in UTF-8.
     *
     * @param value given string.
     * @return the shortened name.
     */
    private static String truncateName(final String value) {
        String result;
        // One char at a time is dropped until the UTF-8 form fits in 40 bytes. A name that already
        // fits is kept unchanged and not logged.
        if(StringCodec.utf8Bytes(value).length > 40) {
            result = value;
            do{
                result = result.substring(0, result.length()-1);
            }while(StringCodec.utf8Bytes(result).length > 40);
            Log2.logAt("{%]TLb"+value+
                       "{%]dzd"+result, 10, "{%]x2x");
        } else {
            result = value;
        }
        return result;
    }

    /**
     * Writes the body of the request to a new buffer.
     * 
     * @return the buffer object for this request.
     */
    OctoBuffer toBuffer() {
        OctoBuffer result = new OctoBuffer();
        writeBody(result);
        return result;
    }


    /**
     * Of final.
     *
     * @param name the name of the element we are making the request for.
     * @param length the total length of this request.
     * @param expected expected number of bytes
     * @return the udp request object
     */
    static UdpRequest ofFinal(String name, int length, int expected) {
        return new UdpRequest(name, length, -1, true, expected);
    }

    /**
     * Of sized.
     *
     * @param name the name of the segment we are making the request for 
     * @param expected expected number of bytes
     * @param sequence the sequence number.
     * @return the udp request object
     */
    static UdpRequest ofSized(String name, int expected, int sequence) {
        // Example: expected 100 and the 2-byte name "ab" give 100+4+4+2+4+4+1 = 119. The byte
        // count is taken from the name before truncation.
        int totalHackedRequestSize = 
              expected //request size w/o overhead
            + 4      //version
            + 4 + (StringCodec.utf8Bytes(name)).length//name 
            + 4      //totalSize
            + 4      //sequence
            + 1 ;      //isFinal
        return new UdpRequest(name, totalHackedRequestSize, sequence, false, expected);
    }

    /**
     * Of unsized.
     *
     * @param name the name of the element we are making the request for.
     * @param length the total length of this request.
     * @param expected expected number of bytes
     * @return the udp request object
     */
    static UdpRequest ofUnsized(String name, int length, int expected) {
        return new UdpRequest(name, length, -1, false, expected);
    }

}
