/*
 * Keeps one table entry per named resource and counts outstanding entries in pendingCount, which
 * helper tasks set through the static accessors. onReady posts a ContentRefresher to the hub's
 * scheduler, or applies 40001 at once when there are no names; onStart also posts an ArrayNotifier
 * there. Entries arrive through putEntry, reached via storeEntry or an EntryUpdateTask posted by
 * enqueueEntry. loadAll proceeds only at status 10000 with nothing outstanding: it switches to
 * 30001 and feeds the nodes to onNodeLoaded in name order.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.util.xml.XmlNode;

/**
 * Loads a set of named resources and hands each loaded node to
 * onNodeLoaded once all of them are present.
 */
public final
      class MultiPartLoader
      extends
      AbstractTimedTask
{
   private final
   PipelineStage[] slots;

   private final
   String[] names;

   private final
   HashArrayMap table;

   private
   int pendingCount = 0;

   private final
   DirectoryClient serviceHub;

   /**
    * A path present with no node counts as outstanding, so its first node lowers pendingCount. An
    * absent path fires a quiet assertion unless handleMissing is set. The node is stored in every
    * case, and replacing an existing node leaves the count unchanged.
    */
   private
   void putEntry(String path,TimedNode node,boolean handleMissing)
   {
      if (table.lookup(path) == null)
      {
         if (table.contains(path))
         {
            --pendingCount;
         }
         else if (!handleMissing)
         {
            Assert.checkQuietWithMessage(false,"{%]5gR" + path);
         }
      }
      table.put(path, node);
   }

   /**
    * Expected to be called once the loader is ready or at status 30001; otherwise a quiet
    * assertion fires, but the lookup still runs. Returns null for unknown paths and for paths with
    * no node yet.
    */
   public final
   XmlNode getNode(String path)
   {
      if (!isReady() && (status != 30001))
      {
         Assert.checkQuietWithMessage(false,"{%]BYy" + path + "{%]ulo");
      }
      Object node = table.lookup(path);
      return (node == null) ? null : ((TimedNode)node).node;
   }

   @Override
   protected
   void onReady()
   {
      if (names.length == 0)
      {
         applyStatus(40001);
      }
      else
      {
         serviceHub.scheduler.post(new ContentRefresher(this));
      }
   }


   /**
    * True for every code except 40105, and also for 40105 unless the status is 30001.
    */
   protected
   boolean isIgnorable(String execName,int code)
   {
      return (code != 40105) ||
             (status != 30001);
   }

   /**
    * Static accessors such as this one give the helper task classes in the package access to
    * private state.
    */
   static
   String[] getNames(MultiPartLoader loader)
   {
      return loader.names;
   }

   public
   MultiPartLoader(DirectoryClient hub,Connection2 dispatcher,String[] resources)
   {
      super(dispatcher);
      this.names = resources;
      this.slots = new PipelineStage[resources.length];
      this.table = new HashArrayMap(resources.length * 2);
      // When no hub is given, a default one is created for the dispatcher.
      serviceHub = (hub == null) ? DirectoryClient.createDefault(dispatcher) : hub;
   }

   static
   void storeEntry(MultiPartLoader loader,String path,TimedNode node,boolean handleMissing)
   {
      loader.putEntry(path, node, handleMissing);
   }

   /**
    * The default handler applies status 40001 for the first node it gets; subclasses override it
    * to take each node in turn.
    */
   protected
   void onNodeLoaded(String path,XmlNode node)
   {
      applyStatus(40001);
   }

   /**
    * Example: with names {a, b}, nothing outstanding and status 10000, status becomes 30001, then
    * onNodeLoaded(a, ...) runs, and onNodeLoaded(b, ...) follows only if isReady() is still false.
    * Every name needs a table entry by now, because the node is read straight from the lookup
    * result.
    */
   private final
   void loadAll()
   {
      if ((pendingCount == 0) && (status == 10000))
      {
         swapState(30001);
         for (int i = 0; (i < names.length); i++)
         {
            TimedNode node = (TimedNode)table.lookup(names[i]);
            onNodeLoaded(names[i], node.node);
            if (isReady())
            {
               break;
            }
         }
      }
   }

   static
   DirectoryClient getServiceHub(MultiPartLoader loader)
   {
      return loader.serviceHub;
   }

   @Override
   protected final
   void onStart()
   {
      // The notifier is posted to the hub's scheduler before the base onStart runs.
      serviceHub.scheduler.post(new ArrayNotifier(this));
      super.onStart();
   }

   /**
    * Posts an EntryUpdateTask carrying these values to the loader's scheduler instead of changing
    * the table directly.
    */
   final
   void enqueueEntry(String key,TimedNode value,int code)
   {
      scheduler.post(new EntryUpdateTask(this, key, value, code));
   }

   static
   Connection2 getScheduler(MultiPartLoader loader)
   {
      return loader.scheduler;
   }

   static
   int getPendingCount(MultiPartLoader loader)
   {
      return loader.pendingCount;
   }

   static
   void setPendingCount(MultiPartLoader loader,int count)
   {
      loader.pendingCount = count;
   }

   static
   PipelineStage[] getSlots(MultiPartLoader loader)
   {
      return loader.slots;
   }

   static
   int getStatus(MultiPartLoader loader)
   {
      return loader.status;
   }

   static
   boolean checkStatus(MultiPartLoader loader,int code)
   {
      return loader.applyStatus(code);
   }

   static
   void runLoadAll(MultiPartLoader loader)
   {
      loader.loadAll();
   }

   static
   HashArrayMap getTable(MultiPartLoader loader)
   {
      return loader.table;
   }
}
