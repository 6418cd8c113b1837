/*
 * Stream node placed after another when a node carries a filter setting. Data is passed on unless
 * the filter reports that the response route's root is not before the request route's root; in
 * that case the session is logged and closed.
 */
package prirono;

import prirono.util.OctoBuffer;

public final
      class FilteredRoute
      extends
      FilteredBase
{
   private final
   PairComparator filter;

   @Override
   public
   void onData(OctoBuffer payload,Session3 session)
   {
      if ((filter != null) &&
          !filter.isBefore(
                session.responseRoute().root(),
                session.requestRoute().root()))
      {
         Log2.log((Object) ("{%]lyF" + session + "{%]zAQ"),15,"{%]ZSx");
         session.close();
      }
      else
      {
         super.onData(payload, session);
      }
   }

   /**
    * Returns node unchanged unless StatusCodes.isRunning(node) holds and n has a filter setting;
    * only then is a FilteredRoute inserted.
    */
   public static
   StreamNode wrapIfFiltered(Node n,StreamNode node)
   {
      if (StatusCodes.isRunning(node))
      {
         PairComparator filter = (PairComparator)n.getSetting(Setting.filter);
         if (filter != null)
         {
            return new FilteredRoute(node, filter);
         }
      }
      return node;
   }

   public
   FilteredRoute(StreamNode previous,PairComparator filter)
   {
      super(previous.getConfig(), previous.getNode());
      this.filter = filter;
      // The link is made in both directions: previous attaches this node, and this node attaches
      // previous with true.
      previous.attach(this);
      attach(previous, true);
   }
}
