/*
 * Builds frame headers in one of two modes set at construction. Mode 1 adds no framing: the three
 * fixed streams are empty and encode just copies the payload. Mode 2 puts a header holding the
 * level and the payload length in front of each payload, and prebuilds three fixed header-only
 * buffers. In mode 2, create starts a ProtocolHandshake with the offset adjusted by the same 10
 * bytes.
 */
package prirono;

import prirono.util.ByteSource;
import prirono.util.ByteStream;
import prirono.util.OctoBuffer;

public final class FrameHeader
    {    
    public FrameHeader(int size,int log2)
        { 
        if (size<=0 || size>2) Assert.checkQuietWithMessage(false,"{%]r1/"+size+"{%]Skh");
        mode=size;
        level=log2;
        if (mode<2)
            {
            normal=ByteSource.EMPTY; zero=ByteSource.EMPTY; trailer=ByteSource.EMPTY;     
            }
        else
            {
            // The three prebuilt headers share the layout of encode's header. They differ only in
            // the second int (0 or -1) and the final advance count (2, 0 or 1).
            OctoBuffer buffer=new OctoBuffer(10);
            buffer.advance(mode);
            buffer.writeInt(level);
            buffer.writeInt(0);
            buffer.advance(2);
            normal=buffer;
            buffer=new OctoBuffer(10);
            buffer.advance(mode);
            buffer.writeInt(log2);
            buffer.writeInt(0);
            buffer.advance(0);
            zero=buffer;
            buffer=new OctoBuffer(10);
            buffer.advance(mode);
            buffer.writeInt(log2);
            buffer.writeInt(-1);
            buffer.advance(1);
            trailer=buffer;
            }
        }
    public ByteSource encode(ByteSource raw,int length)
        {
        ByteSource result;
        if (mode<2)
            {
            // A zero-length payload in mode 1 returns the shared empty source instead of
            // allocating a buffer.
            if (length==0) result=ByteSource.EMPTY;
            else 
                {
                OctoBuffer buffer=new OctoBuffer(length);
                buffer.appendN(raw,length);
                result=buffer;
                }
            }
        else
            {
            // Ten bytes beyond the payload are reserved for the header. For example, length 100
            // gives a 110-byte buffer holding the level, then 100, then the payload.
            OctoBuffer buffer=new OctoBuffer(length+10);
            buffer.advance(mode);
            buffer.writeInt(level);
            buffer.writeInt(length);
            buffer.advance(1);
            buffer.appendN(raw,length);
            result=buffer;
            }
        return result;
        }
    public ByteStream getZero() {return zero;}
    public ByteStream getNormal() {return normal;}
    public ByteStream getTrailer() {return trailer;}
    /**
     * Mode 2 moves a positive offset back by the 10 header bytes, so 250 becomes 240. An offset of
     * 0 or below passes through unchanged.
     */
    public ProtocolHandshake create(ByteChannel input,long offset) {return mode==1 ? new ProtocolHandshake(this,input,offset) :  new ProtocolHandshake(this,input,offset > 0 ? offset-10 : offset);}
    static int getMode(FrameHeader request) {return request.mode;}
    static int getLevel(FrameHeader request) {return request.level;}
    private int mode;
    private int level;
    private ByteStream normal;
    private ByteStream zero;
    private ByteStream trailer;
    }
