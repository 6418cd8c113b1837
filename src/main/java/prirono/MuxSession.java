/*
 * Runs a framed, multiplexed link for a MultiSourceStream over one Session3 connection. Each frame
 * is a length prefix, an opcode byte and that many payload bytes. The prefix is one byte with the
 * high bit set for 0 to 127, or two bytes for up to 32767. onReady2 parses incoming frames from
 * inBuffer and dispatches them by opcode to the session. The send methods build frames in
 * outBuffer, and flushOut writes as much as the connection accepts. Ids queued by sendWindow
 * collect in pendingBuffer and go out as 'A' or 'a' frames ahead of data and ping frames.
 */
package prirono;

import prirono.util.BufferException2;
import prirono.util.ByteSource;
import prirono.util.ByteStream;
import prirono.util.OctoBuffer;

public final class MuxSession implements Stoppable, Callback2, Runnable {
   /**
    * Set by a 'C' frame and cleared by 'D' and 'P' frames.
    */
   boolean asked = false;
   /**
    * Executor time of the last acknowledgement flush.
    */
   long sentTime;
   long pingSent;
   /**
    * Segment named by the last 'D' frame; a value of 0 makes sendData flush queued
    * acknowledgements first.
    */
   int lastStreamId = -1;
   final MultiSourceStream session;
   final PeerSlot endpoint;
   /**
    * When head is set, both head and tail are told how many bytes each read brought in; reads of 0
    * bytes or end of stream are not counted.
    */
   TimeListener head = null;
   TimeListener tail = null;
   final int streamId;
   final Session3 connection;
   private final OctoBuffer outBuffer;
   private final OctoBuffer inBuffer;
   private final OctoBuffer pendingBuffer;
   /**
    * Payload length of the frame being read, or -1 while its prefix is not parsed yet. It stays
    * set across calls when a frame is only partly buffered, so parsing resumes at the payload.
    */
   private int frameLength = -1;
   private int opcode = -1;
   /**
    * End offset sent in the last 'A' frame; it starts at the same constant that writeSettings
    * places in its frame.
    */
   private int ackWindow = 2147479552;
   StreamReceiveTask listener;

   @Override
   public void run() {
      // Close listener: the connection must have closed with a failure code. That code is passed
      // on to a waiting receive task before this link leaves the session.
      int code = this.connection.getCloseCode();
      Checks.check(StatusCodes.isFailureCode(code));
      if(this.listener != null) {
         this.listener.resume(code);
      }

      // Copies the segment array without this entry, e.g. removing index 1 of [a, b, c] gives [a,
      // c]. Removing the only entry leaves an empty array and ends the session.
      MuxSession[] segments = this.session.segments;

      for(int i = 0; i < segments.length; ++i) {
         if(segments[i] == this) {
            this.session.segments = new MuxSession[segments.length - 1];
            if(segments.length == 1) {
               this.session.markEnd();
            } else {
               System.arraycopy(segments, 0, this.session.segments, 0, i);
               System.arraycopy(segments, i + 1, this.session.segments, i, segments.length - (i + 1));
            }
            break;
         }
      }

   }

   @Override
   public void onReady2() {
      try {
         while(true) {
            int read;
            // A new frame needs 2 bytes: the length prefix plus either its second byte or the
            // opcode.
            if(this.frameLength < 0) {
               byte lead;
               if(this.inBuffer.describe() < 2) {
                  // Reads up to 4013 bytes. If 2 bytes are still missing, end of stream fails the
                  // link and any other shortfall waits for the next read event.
                  read = this.connection.read(this.inBuffer, 4013);
                  this.accountSent(read);
                  if(this.inBuffer.describe() < 2) {
                     if(read < 0) {
                        this.fail("{%]6pZ");
                     }

                     return;
                  }
               }

               lead = this.inBuffer.readByte();
               // With the high bit set the length is the low 7 bits, e.g. 0x85 is 5. Otherwise
               // this byte and the next form a big-endian length, e.g. 0x01 0x2C is 300.
               if(lead < 0) {
                  this.frameLength = lead & 127;
               } else {
                  this.frameLength = lead << 8 | this.inBuffer.readUnsignedByte();
               }
            }

            // Waits for the opcode byte plus the whole payload. Each read fills up to the larger
            // of frameLength + 3 and the buffer capacity, so it can also bring in the next frame's
            // prefix.
            for(; this.inBuffer.describe() < this.frameLength + 1; this.accountSent(read)) {
               read = this.connection.read(this.inBuffer, Math.max(this.frameLength + 3, this.inBuffer.capacity()) - this.inBuffer.describe());
               if(read <= 0) {
                  if(read < 0) {
                     this.fail("{%]6pZ");
                  }

                  return;
               }
            }

            // While the stream still holds data to hand on, reading stops and the complete frame stays buffered for later.
            if(MultiSourceStream.isReady(this.session)) {
               this.connection.removeReadListener((Callback2)this);
               return;
            }

            // Opcodes are the ASCII letters written by writeHeader: 'A' and 'a' acknowledgements,
            // 'C', 'D', 'O', 'P' and 'S'.
            this.opcode = this.inBuffer.readUnsignedByte();
            ByteSource frame = this.inBuffer.slice(this.frameLength);
            switch(this.opcode) {
            case 65:
            case 97:
               this.handleAck(frame);
               break;
            case 67:
               this.handleCancel((ByteStream)frame);
               break;
            case 68:
               this.handleBind(frame);
               break;
            case 79:
               this.handleOption(frame);
               break;
            case 80:
               this.handleFin(frame);
               break;
            case 83:
               this.handleSettings(frame);
               break;
            // Any other opcode closes the link, leaving frameLength and opcode set.
            default:
               this.fail("{%]EPl" + this.opcode);
               return;
            }

            // Moves past the payload after its handler has run, then resets the state for the next
            // frame.
            this.inBuffer.skip((long)this.frameLength);
            this.frameLength = -1;
            this.opcode = -1;
         }
      } catch (BufferException2 e) {
         this.fail("{%]7eo" + this.describeOpcode() + "{%]+hr" + this.frameLength + "{%]URz");
      }
   }

   void sendData(int first, int second, byte[] data, int offset, int length) {
      // Queued acknowledgements, or a last bound segment of 0, are flushed before the data frame
      // so that they go out ahead of it.
      if(!this.pendingBuffer.hasMore() || this.lastStreamId == 0) {
         this.flushBuffer(false);
      }

      // A data frame is 8 bytes for the two ints plus the data; writeHeader rejects a total above
      // 32767.
      this.writeHeader(length + 8, 'D');
      this.outBuffer.writeInt(first);
      this.outBuffer.writeInt(second);
      this.outBuffer.write(data, offset, length);
      this.flushOut();
   }

   /**
    * A second link on another connection. It shares the source's endpoint and all three buffers,
    * and has stream id 0.
    */
   MuxSession(MultiSourceStream session, MuxSession source, Session3 connection) {
      this.session = session;
      this.endpoint = source.endpoint;
      this.streamId = 0;
      this.connection = connection;
      this.outBuffer = source.outBuffer;
      this.inBuffer = source.inBuffer;
      this.pendingBuffer = source.pendingBuffer;
      connection.addCloseListener((Runnable)this);
   }

   private void handleFin(ByteSource frame) throws BufferException2 {
      // A 'P' frame clears asked and, once the session has started, switches it to the segment id
      // the frame carries.
      this.asked = false;
      if(this.checkOpen()) {
         int streamId = frame.readInt2();
         this.session.switchSegment(streamId, this);
      }

   }

   /**
    * Writes while hasMore() is false and the connection accepts bytes. Returns true once hasMore()
    * reports the buffer written. Otherwise, on an open connection, it registers for write
    * readiness so stop() resumes later, and returns false.
    */
   private boolean flushOut() {
      while(!this.outBuffer.hasMore() && this.connection.write((ByteSource)this.outBuffer) > 0) {
         ;
      }

      boolean flushed;
      if(this.outBuffer.hasMore()) {
         flushed = true;
      } else {
         if(this.connection.isOpen()) {
            this.connection.addWriteListener((Stoppable)this);
         }

         flushed = false;
      }

      return flushed;
   }

   void sendWindow(int value) {
      // Ids are queued at 4 bytes each and flushed once 4000 bytes, about 1000 ids, are waiting.
      this.pendingBuffer.writeInt(value);
      if(this.pendingBuffer.describe() >= 4000) {
         this.flushBuffer(false);
      }

   }

   private void handleOption(ByteSource frame) throws BufferException2 {
      if(this.checkOpen()) {
         int option = frame.readInt2();
         // A missing value byte reads as 0, matching sendOption, which leaves the byte out for 0.
         int value = frame.hasMore()?0:frame.readUnsignedByte();
         this.session.pump.requestSplit(option, value);
      }

   }

   /**
    * Uses the given input buffer, which may already hold bytes, or else a new 4100-byte one.
    */
   MuxSession(MultiSourceStream session, PeerSlot endpoint, int streamId, OctoBuffer inputBuffer, Session3 connection) {
      this.session = session;
      this.endpoint = endpoint;
      this.streamId = streamId;
      this.connection = connection;
      this.outBuffer = new OctoBuffer(4100);
      this.inBuffer = inputBuffer == null?new OctoBuffer(4100):inputBuffer;
      this.pendingBuffer = new OctoBuffer();
      connection.addCloseListener((Runnable)this);
   }

   void sendMessage(int tag, byte[] payload) {
      this.writeHeader(payload.length + 2, 'S');
      this.outBuffer.writeShort(tag);
      this.outBuffer.write(payload);
      this.flushOut();
   }

   @Override
   public String toString() {
      return "{%]fVe" + this.streamId + this.endpoint.peer + "{%]ZBj" + this.connection + "{%]ZBl";
   }

   boolean isOutEmpty() {
      return this.outBuffer.hasMore();
   }

   void sendClose() {
      this.writeHeader(0, 'C');
      this.flushOut();
   }

   /**
    * Emits queued ids as one frame. If the stream's end offset is more than 64 past ackWindow, an
    * 'A' frame carries the new offset first, even with no ids. Otherwise an 'a' frame is built
    * only when ids are queued and ackOnly is false. Example: with ackWindow 1000, an end offset of
    * 1100 gives 'A' with 1100, while 1050 gives 'a' or nothing. Returns whether a frame was
    * written.
    */
   private boolean flushBuffer(boolean ackOnly) {
      int endOffset = this.session.getEndOffset();
      if(endOffset - this.ackWindow > 64) {
         this.writeHeader(this.pendingBuffer.describe() + 4, 'A');
         this.outBuffer.writeInt(endOffset);
         this.ackWindow = endOffset;
      } else {
         if(ackOnly || this.pendingBuffer.hasMore()) {
            return false;
         }

         this.writeHeader(this.pendingBuffer.describe(), 'a');
      }

      this.outBuffer.appendAll((ByteSource)this.pendingBuffer);
      this.pendingBuffer.clear();
      this.sentTime = this.session.executor.currentTime();
      return true;
   }

   void flushNow(boolean ackOnly) {
      if(this.flushBuffer(ackOnly)) {
         this.flushOut();
      }

   }

   private void handleCancel(ByteStream frame) {
      // A 'C' frame marks asked; if no receive task is waiting, it fails the link.
      if(this.checkOpen()) {
         this.asked = true;
         if(this.listener == null) {
            this.fail("{%]rTz");
         }
      }

   }

   private void handleBind(ByteSource frame) throws BufferException2 {
      // A 'D' frame carries a chunk id, a segment id and then a payload stored under the chunk.
      // The segment becomes current and is remembered in lastStreamId.
      this.asked = false;
      int chunk = frame.readInt2();
      int segment = frame.readInt2();
      this.session.storeChunk(chunk, frame);
      this.session.switchSegment(segment, this);
      this.lastStreamId = segment;
   }

   private void writeHeader(int length, char type) {
      // Lengths must be 0 to 32767 to fit the 2-byte form. Below 128 a single byte with the high
      // bit set is written, e.g. 5 becomes 0x85; otherwise two bytes are written. The type letter
      // follows either form.
      if(length < 0 || length != (short)length) {
         Checks.checkWithMessage(false, "{%]XFk" + length);
      }

      if(length < 128) {
         this.outBuffer.advance(length | 128);
      } else {
         this.outBuffer.writeShort(length);
      }

      this.outBuffer.advance(type);
   }

   void sendPing(int value) {
      if(!this.pendingBuffer.hasMore()) {
         this.flushBuffer(false);
      }

      this.writeHeader(4, 'P');
      this.outBuffer.writeInt(value);
      this.flushOut();
   }

   private boolean checkOpen() {
      boolean open;
      // Frames other than settings are accepted only once the session has started; before that
      // they fail the link.
      if(!this.session.started) {
         this.fail("{%]GUM" + (char)this.opcode + "{%]ih1");
         open = false;
      } else {
         open = true;
      }

      return open;
   }

   @Override
   public void stop() {
      if(this.flushOut()) {
         this.connection.removeWriteListener((Stoppable)this);
         if(this.listener != null) {
            this.listener.onDrained();
         }
      }

   }

   /**
    * Sends anything already queued, then processes bytes already in inBuffer, which may come from
    * a previous link, and only then listens for reads.
    */
   void start() {
      if(!this.flushOut()) {
         this.connection.addWriteListener((Stoppable)this);
      }

      this.onReady2();
      this.connection.addReadListener((Callback2)this);
   }

   void sendOption(int option, int value) {
      // Value 0 travels as a 4-byte frame without the value byte; any other value is written as
      // one extra byte.
      if(value == 0) {
         this.writeHeader(4, 'O');
         this.outBuffer.writeInt(option);
      } else {
         this.writeHeader(5, 'O');
         this.outBuffer.writeInt(option);
         this.outBuffer.advance(value);
      }

      this.flushOut();
   }

   void detach() {
      this.connection.removeReadListener((Callback2)this);
      this.connection.removeWriteListener((Stoppable)this);
      this.connection.removeCloseListener(this);
   }

   private void handleAck(ByteSource frame) throws BufferException2 {
      // An 'A' frame starts with the peer's end offset, which extends the session window; if
      // nothing follows, handling stops there. The remaining ints, as in an 'a' frame, are ids
      // whose pending request callbacks are removed and invoked.
      if(this.opcode == 65) {
         this.session.extendWindow(frame.readInt2(), this);
         if(frame.hasMore()) {
            return;
         }
      }

      if(this.checkOpen()) {
         while(!frame.hasMore()) {
            Integer streamId = new Integer(frame.readInt2());
            Object callback = this.session.pump.pendingRequests.remove(streamId);
            if(callback != null) {
               ((IntegerCallback)callback).accept(streamId);
            }
         }
      }

   }

   private void handleSettings(ByteSource frame) {
      // Settings are accepted only before the session starts and only on a session that is not
      // remote. The raw payload is stored and the download begins.
      if(this.session.started) {
         this.fail("{%]LB2");
      } else if(this.checkReady()) {
         this.session.pump.payload = frame.toBytes();
         this.session.startDownload();
      }

   }

   /**
    * Prepends a 'D' frame header to the buffer's content: a 2-byte length, opcode 68, the int
    * 2147479552 and the int 0. The length counts the 8 prepended int bytes plus the original
    * content. The 2-byte form is used even below 128, which the reader accepts.
    */
   static void writeSettings(OctoBuffer buffer) {
      buffer.prependInt(0);
      buffer.prependInt(2147479552);
      int length = buffer.describe();
      buffer.prependByte(68);
      buffer.prependShort(length);
   }

   /**
    * Acts only on an open connection, so repeated failures log once. It logs, makes one write
    * attempt for queued output and closes.
    */
   void fail(String reason) {
      if(this.connection.isOpen()) {
         Log2.log((Object)(this + "{%]UNR" + reason), 15, "{%]9hh");
         if(!this.outBuffer.hasMore()) {
            this.connection.write((ByteSource)this.outBuffer);
         }

         this.connection.close();
      }

   }

   private String describeOpcode() {
      // Opcodes 65 to 121 print as a quoted character, e.g. 83 as 'S'; others print as unsigned
      // byte values, e.g. -1 as 255.
      return this.opcode >= 65 && this.opcode < 122?"\'" + (char)this.opcode + "\'":Integer.toString(this.opcode & 255);
   }

   private void accountSent(int bytes) {
      if(this.head != null && bytes > 0) {
         this.head.onReceiveTime(bytes);
         this.tail.onReceiveTime(bytes);
      }

   }

   private boolean checkReady() {
      boolean ready;
      // Fails the link when the session is remote.
      if(this.session.isRemote()) {
         this.fail("{%]GUM" + (char)this.opcode + "{%]z1y");
         ready = false;
      } else {
         ready = true;
      }

      return ready;
   }
}
