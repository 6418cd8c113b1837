/*
 * Writes each event as one text line to a log file; the EventHandler sink produces the text and a
 * StringTransformer then rewrites it. File names are built from the session name, an optional
 * start-time stamp with the id, and a rotation index. Once bytesWritten passes rotationSize the
 * file is closed and the next event opens the next index, while openFile prunes old files down to
 * rotationCount. onEvent, onStart and onStop all hold syncLock, and onStop clears the throttle
 * flag for good, so later events are dropped.
 */
package prirono;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import prirono.api.ClientApi;
import prirono.util.FileCleaner;
import prirono.util.IsoDateTime;
import prirono.util.StringCodec;
import prirono.util.SyncFlag;
import prirono.util.TextBuilder;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement2;

public final class FileLogger extends MonitorLock implements ConnectionListener2 {
   /**
    * Read once when the class loads, so every file the process writes carries the same date stamp.
    */
   private static final long startMillis = System.currentTimeMillis();
   private static final String lineSeparator = System.getProperty("line.separator");
   private long lastFlush;
   private final MonitorLock syncLock;
   private final TextBuilder buffer;
   /**
    * True until onStop; getAndSet makes the first stop the only one that logs and closes the file.
    */
   private final SyncFlag throttle;
   private StringTransformer formatter;
   private FileWriter writer;
   private long lastRotateCheck;
   private int bytesWritten;
   private int rotationIndex;
   private final long logId;
   private final String name;
   private final EventHandler sink;
   private final boolean noDate;
   private final long rotationSize;
   private final int rotationCount;
   private final long timeOffset;
   private boolean enabled;
   private final String logDir;


   /**
    * Closes the current file and then opens a new one at most once per second: within 1000 ms of
    * the last attempt it returns false, and the caller drops its event. create truncates the file,
    * since append is !create. If opening fails with create set, it makes logDir and retries once.
    */
   private boolean openFile(boolean create) {
      boolean opened = false;
      this.closeFile();
      long now = System.currentTimeMillis();
      if(now - this.lastRotateCheck >= 1000L) {
         this.lastRotateCheck = now;
         String prefix = "log_" + "NORMAL" + "_" + this.name;
         // Old files that share this prefix are pruned to rotationCount before the new one opens.
         FileCleaner.deleteOldFiles(this.logDir.length() == 0 ? FileCleaner.CURRENT_DIR : new File(this.logDir), prefix, this.rotationCount);
         String fileName = null;

         try {
            String stamp = "";
            if(!this.noDate) {
               stamp = (new IsoDateTime(startMillis)).format("_yyyyMMdd_HHmmss_") + this.logId;
            }

            // For example, with name "s", nodate set, rotation on and index 2, the file is
            // log_NORMAL_s_ followed by the formatted 2 and then .txt.
            String suffix = this.rotationSize > 0L?stamp + "_" + StringCodec.formatNumber(this.rotationIndex):stamp;
            fileName = prefix + suffix + ".txt";
            this.writer = new FileWriter(this.logDir + fileName, !create);
            opened = true;
         } catch (IOException e) {
            if(create) {
               (new File(this.logDir)).mkdir();

               try {
                  this.writer = new FileWriter(this.logDir + fileName, !create);
                  opened = true;
               } catch (IOException retryError) {
                  Log2.log((Object)"{%]vKT", 15, "{%]Xqx");
               }
            }
         }
      }

      return opened;
   }

   public FileLogger(long id, String sessionId, EventHandler result, TimeSource sync, XmlElement2 configElement) {
      boolean initial = false;
      this.syncLock = MonitorLock.create(this);
      this.buffer = new TextBuilder(65536);
      this.throttle = new SyncFlag(true);
      this.formatter = StringTransformer.DEFAULT;
      this.writer = null;
      this.lastRotateCheck = 0L;
      this.bytesWritten = 0;
      this.rotationIndex = 0;
      this.logId = id;
      this.name = sessionId;
      this.sink = result;
      this.noDate = ValueParser.getBooleanLogged(configElement, "nodate", false);
      // Defaults are rotation at 536870912 bytes (512 MiB) and 10 files kept; a rotationsize of
      // zero or less turns rotation off and drops the index suffix.
      this.rotationSize = ValueParser.getLongLogged(configElement, "rotationsize", 536870912L);
      this.rotationCount = ValueParser.getIntLogged(configElement, "rotationcount", 10);
      // The offset between the wall clock and the TimeSource, handed to the sink with each event.
      this.timeOffset = System.currentTimeMillis() - sync.currentTime2();
      // enabled starts true only when CodeTable is unsupported; otherwise the first event's
      // loadFormat switches the formatter to a CodeTable.
      this.enabled = !CodeTable.isSupported()?true:initial;
      String logPath = configElement.getAttributeOrDefault("logpath", (String)null);
      if(logPath == null) {
         this.logDir = "";
      } else {
         // The trailing separator lets logDir + fileName form a path; an empty logDir means the
         // current directory.
         this.logDir = logPath + File.separator;
      }

      this.openFile(true);
   }

   /**
    * The body runs at most once, because enabled is set before the load; if the CodeTable cannot
    * be built, the default formatter stays and there is no retry.
    */
   public void loadFormat() {
      if(!this.enabled) {
         String tableName = "android-sdk-1109222.strings";
         if(!"unknown".equals(tableName)) {
            this.enabled = true;

            try {
               this.formatter = new CodeTable(tableName);
            } catch (Exception e) {
               Log2.log((Object)("{%]Q/r" + e), 15, "{%]Xqx");
            }
         }
      }

   }

   @Override
   public void onClose() {
   }

   @Override
   public void onEvent(Packet p) {
      synchronized(this.syncLock) {
         if(this.throttle.get()) {
            boolean reopened = false;
            // A writer closed by rotation or by an I/O error is reopened here in append mode.
            if(this.writer == null) {
               if(!this.openFile(false)) {
                  return;
               }

               // Marks a reopen into a rotated file, so ClientApi.initLogs runs after the first
               // line is written there.
               reopened |= this.rotationIndex != 0;
            }

            try {
               this.loadFormat();
               this.buffer.clear();
               this.sink.onResult(this.formatter, this.buffer, p, this.timeOffset);
               this.formatter.transform(this.buffer);
               // Nothing is written when formatting yields an empty line.
               if(this.buffer.length() == 0) {
                  return;
               }

               this.buffer.append(lineSeparator);
               this.buffer.writeTo(this.writer);
               long now;
               // Flushes when at least 10 ms have passed since the last flush or the clock went
               // backwards; lastFlush starts at 0, so the first line is always flushed.
               if(this.lastFlush + 10L <= (now = System.currentTimeMillis()) || now < this.lastFlush) {
                  this.writer.flush();
                  this.lastFlush = System.currentTimeMillis();
               }

               // Counts the buffer length, which is characters including the separator, not
               // encoded bytes.
               this.bytesWritten += this.buffer.length();
               if(reopened) {
                  ClientApi.initLogs();
               }

               // Crossing the limit closes the file, and the next event opens the next index.
               if(this.rotationSize > 0L && (long)this.bytesWritten > this.rotationSize) {
                  ++this.rotationIndex;
                  this.bytesWritten = 0;
                  this.closeFile();
               }
            } catch (IOException e) {
               Log2.log(e + "{%]uYN" + this.bytesWritten, 138, "{%]Xqx", "{%]Xqx");
               this.closeFile();
            }

            return;
         }
      }

   }

   @Override
   public void onStart() {
      synchronized(this.syncLock) {
         if(this.throttle.get() && this.writer != null) {
            try {
               this.writer.flush();
            } catch (IOException e) {
               Log2.log(e, "{%]PjB", 138, "{%]Xqx");
               this.closeFile();
            }
         }

      }
   }

   /**
    * Close errors are ignored, and writer is nulled either way so that the next open starts fresh.
    */
   private void closeFile() {
      if(this.writer != null) {
         try {
            this.writer.close();
         } catch (IOException e) {
            ;
         }

         this.writer = null;
      }

   }

   @Override
   public void onStop() {
      synchronized(this.syncLock) {
         if(this.throttle.getAndSet(false)) {
            Log2.log((Object)"{%]/pO", 15, "{%]Xqx");
            this.closeFile();
         }
      }

   }

}
