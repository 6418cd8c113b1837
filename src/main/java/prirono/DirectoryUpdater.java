/*
 * Refreshes a batch of DirectoryEntry records against a server. The constructor indexes the
 * entries by key and, if any entry is due, posts one text body that holds each entry's cached
 * XMLHASH and its key; it registers itself to run when that request ends. When a response arrives,
 * applyNode hands it to apply, which gives every entry a TimedNode built from the ttl and softttl
 * values and marks the context up to date. If run is reached with no response applied, fail
 * reports the request's error code to the context's pending entries and clears the up-to-date
 * state.
 */
package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.Cursor;
import prirono.collection.util.HashArrayMap;
import prirono.util.ByteStream;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;
import prirono.util.StringCodec;
import prirono.util.TextBuilder;
import prirono.util.ValueParser;
import prirono.util.xml.XmlNode;

public final class DirectoryUpdater implements Runnable {
   /**
    * Set by the first apply, so later responses are ignored; run treats a set flag as success.
    */
   private boolean parsed;
   private final DirectoryClient context;
   private final ConnectionContext timer;
   private final HashArrayMap nodesByKey;
   /**
    * Keeps each entry's current node when that node has an XMLHASH attribute, so apply can rebuild
    * the entry's timing if the response leaves the entry out.
    */
   private final HashArrayMap nodeCache;
   private final long startTime;
   private MediaSource request;


   /**
    * Every entry in the context's pending collection is notified with the code, and lastTime is
    * reset to zero so the context no longer holds a refresh time.
    */
   private void fail(int code) {
      Log2.log((Object)("{%]iIx" + this.startTime + "{%]fB7" + StatusCodes.describeCode(code)), 20, "{%]Yqg");
      Cursor cursor = this.context.pending.iterator();

      while(cursor.hasNext()) {
         ((DirectoryEntry)cursor.next()).notifyWaiters(code);
      }

      this.context.setUpToDate(false);
      this.context.lastTime = 0L;
   }

   @Override
   public String toString() {
      TextBuilder text = new TextBuilder();
      text.append("{%]gul");

      // The loop body runs before each appendObject, so every element is preceded by a slash.
      for(Cursor cursor = this.nodesByKey.iterator3(); cursor.hasNext(); text.appendObject(cursor.next())) {
         text.appendChar2('/');
      }

      return text.toString();
   }

   private void apply(XmlNode response) {
      if(!this.parsed) {
         this.parsed = true;
         long now = this.context.scheduler.now();
         // An absolute time: the root's ttl added to now, or zero when the attribute is absent or
         // unparsable.
         long expiry = readTtl(response, "ttl", now, "<octodir>");
         long softExpiry = readTtl(response, "softttl", now, "<octodir>");
         // With no usable ttl the default is now plus 7200000 ms, two hours; a missing softttl
         // then falls back to that expiry.
         if(expiry == 0L) {
            expiry = now + 7200000L;
         }

         if(softExpiry == 0L) {
            softExpiry = expiry;
         }

         // The defaults carry no node; entries named by "disappeared" children, and unmentioned
         // entries without a cached node, receive them.
         TimedNode defaults = new TimedNode(null, softExpiry, expiry);
         Cursor children = response.getChildren().iterator();

         while(children.hasNext()) {
            XmlNode child = (XmlNode)children.next();
            String key = child.getAttributeOrDefault("key", (String)null);
            TimedNode timed;
            if(key != null) {
               timed = this.nodeEntry(child, key, defaults);
            } else {
               // A keyless child is logged and skipped unless getName() returns the "disappeared"
               // literal; in that case its unescaped "was" attribute names the entry, which gets
               // the defaults.
               if(child.getName() != "disappeared") {
                  Log2.log(child, "{%]Vkh", 12, "{%]Yqg");
                  continue;
               }

               timed = defaults;
               key = StringCodec.unescape(child.getAttributeOrDefault("was", (String)null));
            }

            // Removing the matched entry keeps it out of the fallback pass below; a key that is
            // not in the map, whether unknown or already handled, is only logged.
            DirectoryEntry record = (DirectoryEntry)this.nodesByKey.remove(key);
            if(record == null) {
               Log2.log(child, "{%]1BY", 12, "{%]Yqg");
            } else {
               record.attachHandler(timed);
            }
         }

         // Entries the response did not mention fall back to their cached node or the defaults.
         BidirectionalCursor remaining = this.nodesByKey.copyIterator();

         while(remaining.hasNext()) {
            DirectoryEntry entry = (DirectoryEntry)remaining.nextValue();
            XmlNode cached = (XmlNode)this.nodeCache.lookup(entry);
            TimedNode timed = cached == null?defaults:this.nodeEntry(cached, (String)remaining.current(), defaults);
            entry.attachHandler(timed);
         }

         this.context.setUpToDate(true);
      }

   }

   DirectoryUpdater(DirectoryClient context, Object[] entries) {
      boolean due = false;
      this.parsed = false;
      this.context = context;
      this.timer = this.context.scheduler.getTransport();
      // Sized at twice the entry count; when two entries share a key, only the last one stays in
      // the map.
      this.nodesByKey = new HashArrayMap(entries.length * 2);

      for(int i = 0; i < entries.length; ++i) {
         DirectoryEntry entry = (DirectoryEntry)entries[i];
         this.nodesByKey.put(entry.getKey(), entry);
      }

      this.nodeCache = new HashArrayMap(entries.length);
      this.startTime = this.context.scheduler.now();
      // Without context state no request is sent, and the updater fails at once with code 40017.
      if(this.context.state == null) {
         Log2.log((Object)"{%]beg", 15, "{%]Yqg");
         this.fail(40017);
      } else {
         HttpRequestHeader header = new HttpRequestHeader();
         header.setMethod("POST");
         OctoBuffer body = new OctoBuffer();

         DirectoryEntry entry;
         for(BidirectionalCursor cursor = this.nodesByKey.copyIterator(); cursor.hasNext(); body.advance(10)) {
            entry = (DirectoryEntry)cursor.nextValue();
            // due becomes true if at least one entry is due at startTime; when none is due,
            // nothing is sent.
            due |= entry.isDue(this.startTime);
            XmlNode node = entry.getNode();
            if(node != null) {
               String hash = node.getAttributeOrDefault("XMLHASH", (String)null);
               if(hash != null) {
                  // Only nodes that carry a hash are cached, so only those entries can be rebuilt
                  // from their cached node in apply.
                  this.nodeCache.put(entry, node);
                  body.writeString(hash);
                  body.advance(32);
               }
            }

            body.writeString(entry.getKey());
            body.advance(13);
         }

         header.setBody((ByteStream)body);
         header.setContentType("text/plain");
         header.setPath("/v1");
         // When no entry is due, the context is marked up to date and request stays null, so
         // cancel does nothing.
         if(!due) {
            this.context.setUpToDate(true);
         } else {
            this.request = new ServerInfoHandler(this, this.timer, "{%]Yqg", this.context.state, header);
            this.request.start();
            // Registers this updater, so run executes when the request finishes.
            this.request.enqueue(this);
         }
      }

   }

   /**
    * If ttl is missing, both times come from the defaults, but a softttl given on the node is
    * still used. If ttl is present and softttl is missing, the soft time equals the hard time. For
    * example, with defaults of min 5000 and max 9000, a node with only a softttl that resolves to
    * 7000 gets soft 7000 and hard 9000.
    */
   private TimedNode nodeEntry(XmlNode node, String key, TimedNode defaults) {
      long now = this.context.scheduler.now();
      long expiry = readTtl(node, "ttl", now, key);
      long softExpiry = readTtl(node, "softttl", now, key);
      if(expiry == 0L) {
         expiry = defaults.maxTime;
         if(softExpiry == 0L) {
            softExpiry = defaults.minTime;
         }
      } else if(softExpiry == 0L) {
         softExpiry = expiry;
      }

      return new TimedNode(node, softExpiry, expiry);
   }

   /**
    * Returns the parsed time plus base, or zero when the attribute is missing or fails to parse; a
    * parse failure is logged and tagged with label.
    */
   private static long readTtl(XmlNode node, String name, long base, String label) {
      long result = 0L;
      if(node.hasAttribute(name)) {
         try {
            result = ValueParser.getTime(1000, node, name) + base;
         } catch (ParseException2 e) {
            Log2.log((Object)(e.getMessage() + "{%]X3+" + label + "{%]ZAR"), (String)null, 138, "{%]Yqg");
         }
      }

      return result;
   }

   @Override
   public void run() {
      // Reached without a parsed response: the request's code is reported, with 40001 replaced by
      // 40029.
      if(!this.parsed) {
         this.context.lastTime = 0L;
         int code = this.request.getCode();
         this.fail(code == 40001?40029:code);
      }

   }

   /**
    * Does nothing when the constructor sent no request.
    */
   void cancel() {
      if(this.request != null) {
         this.request.shutdown();
      }

   }

   static void applyNode(DirectoryUpdater updater, XmlNode node) {
      updater.apply(node);
   }

   static DirectoryClient getContext(DirectoryUpdater updater) {
      return updater.context;
   }
}
