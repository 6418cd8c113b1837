/*
 * Decodes an HTTP chunked body step by step from a ByteSource that may hold only part of the
 * stream. The state field picks the step: 0 parses a hex chunk-size line, 1 copies chunk bytes
 * into an OctoBuffer and checks the CRLF after them, and 2 consumes the trailer and passes any
 * trailer headers to a TrailerSink. read dispatches to these steps. scanOffset keeps how far a
 * delimiter search got between calls, and bytesNeeded tells the caller how much input the current
 * step wants.
 */
package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;

public final class ChunkedBodyDecoder
{
    private static final byte[] HEADER_END_BYTES = { '\r', '\n', '\r', '\n' };
    private static final byte[] CRLF_BYTES = { '\r', '\n' };
    
    /**
     * Step selector: 0 is the chunk-size line, 1 is chunk data and 2 is the trailer; read does
     * nothing for any other value.
     */
    private int state = 0;    
    private int chunkRemaining = 0;
    private ByteSource buffer;
    /**
     * Set in the trailer step once the trailer is known not to begin with a bare CRLF, so that
     * check is not repeated.
     */
    private boolean awaitingCrlf = false;
    private int scanOffset = 0; // Number of leading bytes already scanned
    
    /**
     * Reads the first length bytes as text, drops any extension after ';' and the surrounding
     * spaces, then parses the rest as hex; for example "1a;x=y" gives 26. A leading minus sign or
     * a value above 7fffffff ends in ParseException2.
     */
    private int readChunkSize(ByteSource buffer, int length) throws ParseException2
    {
        int result;
        String line = buffer.readString(length);
        try
        {            
            int pos = line.indexOf(';');
            result = Integer.parseInt((pos > 0 ? line.substring(0, pos) : line).trim(), 16);
            if (result < 0) throw new ParseException2("Chunk size cannot be negative: " + line);
        }
        catch (NumberFormatException e)
        {
            throw new ParseException2("Error parsing chunk size: " + line);            
        }
        
        return result;
    }

    private boolean readTrailer(TrailerSink ne) throws ParseException2
    {
        Verify.state(state == 2);

        boolean result = false;
        
        // With two bytes available, an immediate CRLF means an empty trailer, so it is consumed
        // and the body is finished.
        if (!awaitingCrlf && buffer.remaining() > 1)
        {
            if (buffer.byteAt(0) == '\r' && buffer.byteAt(1) == '\n')
            {
                buffer.skip(2);
                awaitingCrlf = false;
                state = 0;
                result = true;
            }
            else
            {
                awaitingCrlf = true;
            }            
        }
        
        if (!result)
        {
            // Otherwise the trailer ends at the first CRLFCRLF; everything up to and including it
            // is read and parsed as headers.
            int pos = buffer.indexOf(HEADER_END_BYTES, scanOffset);
            if (pos > -1)
            {
                byte[] data = buffer.readBytes2(pos + 4);
                scanOffset = 0;
                awaitingCrlf = false;
                state = 0;
                result = true;
                
                ByteSource headers = new OctoBuffer(data);
                ne.readFrom(headers);
            }
            else
            {
                // When no terminator is found, the next search restarts four bytes before the end,
                // so a terminator split across reads is still found.
                scanOffset = buffer.remaining() - 4;
            }
        }
        
        return result;
    }

    private int readChunkData(OctoBuffer out, int count) throws ParseException2
    {
        Verify.state(state == 1);
        Verify.state(count >= 0);               
        // Copies no more than the rest of the chunk and no more than count. For example, with 5
        // left in the chunk and a count of 3, 3 bytes are copied and 2 remain.
        int n = Math.min(chunkRemaining, count);
        
        int total = 0;
        if (n > 0)
        {
            total = out.appendN(buffer, n);
            chunkRemaining -= total;
        }
            
        // The closing CRLF is checked only once both of its bytes are present; until then state
        // stays 1 with nothing left to copy, and a later call checks again.
        if (chunkRemaining == 0 && buffer.remaining() > 1)
        {
            if (buffer.readByte() != '\r' || buffer.readByte() != '\n')
            {
                throw new ParseException2("Chunk not terminated by CRLF");
            }
            
            state = 0;
        }
        
        return total;
    }

    private boolean readChunkHeader() throws ParseException2
    {
        Verify.state(state == 0);
        
        boolean result = false;
        int pos = buffer.indexOf(CRLF_BYTES, scanOffset);
        
        if (pos > -1)
        {
            scanOffset = 0;
            chunkRemaining = readChunkSize(buffer, pos);
            buffer.skip(2);
            
            if (chunkRemaining == 0)
            {
                // Chunk size of zero means trailer start.
                state = 2;
                chunkRemaining = 256;
            }
            else
            {
                state = 1;
            }
            
            result = true;
        }
        else
        {
            // Sets the resume point for the next search. A value above 8 means more than 10 bytes
            // arrived without a CRLF; for example, 11 bytes give 9 and fail.
            scanOffset = buffer.remaining() - 2;
            if (scanOffset > 8) throw new ParseException2("Could not parse chunk size.");
        }
        
        return result;
    }


    public ChunkedBodyDecoder(ByteSource buffer)
    {
        this.buffer = buffer;
    }

    /**
     * 
     * @param out
     *            byte array to write to.
     * @param count
     *            # bytes to write original maximum.
     * @param ne
     *            Trailer destination
     * @return number of bytes written. -1 if end-of-stream is reached.
     * @throws ParseException2
     */
    public int read(OctoBuffer out, int count, TrailerSink ne) throws ParseException2
    {
        // Returns the number of bytes copied into out, 0 while the trailer is incomplete, or -1
        // once the trailer has been consumed.
        Verify.state(count >= 0);

        boolean emptyBuffer = !buffer.hasMore();
        int result = 0;
        for (; emptyBuffer; emptyBuffer = emptyBuffer && !buffer.hasMore())
        {
            switch (state)
            {
                case 0: // Parse chunk header
                    {
                        emptyBuffer = readChunkHeader();
                        break;
                    }
                case 1: // Read chunk data
                    {
                        int n = readChunkData(out, count);                       
                        count -= n;
                        result += n;
                        emptyBuffer = n > 0 || state != 1;
                        break;
                    }
                case 2: // Read trailers
                    {
                        return readTrailer(ne) ? -1 : 0;
                    }
                default: // Unknown state
                    break;
            }
        }
        return result;
    }
    
    public int bytesNeeded()
    {
        // In the data step this is the rest of the chunk plus its 2-byte CRLF, so 10 left gives
        // 12; in every other step it is 1.
        return state == 1 ? chunkRemaining + 2 : 1;
    }
}
