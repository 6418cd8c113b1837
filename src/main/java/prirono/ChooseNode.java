/*
 * Represents a choice among child nodes. connect picks the one child whose own priority plus its
 * per-child option cost is lowest and hands the connection to it. createStream instead opens a
 * stream on every child under one group. The rule set drives equality, hashing and XML output.
 * rebind makes a new node only when the options change the rule or the attribute collection.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.util.OctoBuffer;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

public final class ChooseNode extends ResolvableNode
{
 protected boolean matches(Object obj)
 {
  return obj instanceof ChooseNode && ((ChooseNode)obj).rule.equals(rule);
 }

 private ChooseNode(ServerAddressSet rule2,ResolvableNode[] children2,MapCollection collection)
 {
  super(collection);
  rule = rule2;
  children = children2;
  hash = rule.hashCode();
 }

 public TransferSession connect(ConnectionContext context,ConnectOptions url,OctoBuffer priv)
 {
  TransferSession session = null;

  ResolvableNode bestChild = null;
  ConnectOptions chosen = null;

  if (url != null)
  {
   // forChildren gives one option per child; a null entry leaves that child out of the choice.
   ConnectOptions[] urls = url.forChildren(children.length);

   // Sentinel value: a total of 9999 or more is never picked.
   int best = 9999;

   for (int i = 0; i < children.length; i++)
   {
    if (urls[i] != null)
    {
     int cost = children[i].getPriority()+urls[i].getCost();

     // Because the comparison is strict, ties keep the earliest child. Example: priorities 3 and 1
     // with costs 5 and 10 give totals 8 and 11, so child 0 wins.
     if (cost < best)
     {
      best = cost;
      bestChild = children[i];
      chosen = urls[i];
     }
    }
   }
  }

  // When url is null or no child qualified, the caller gets a session that has already failed with
  // code 40027.
  if (chosen == null)
  {
   session = new TransferSession(context,this);
   session.fail(40027);
  }
  else
   session = bestChild.connect(context,chosen,priv);

  return session;
 }

 public TextAppender transform(TextAppender app)
 {
  app.appendChar('{');

  for (int i = 0; i < children.length; i++)
  {
   if (i != 0)
    app.appendOrNull("/");

   children[i].transform(app);
  }

  return app.appendOrNull("}");
 }

 public ResolvableNode rebind(TransformOption option)
 {
  ChooseNode result = this;

  ServerAddressSet newRule = option.applyTo(rule);
  MapCollection newCollection = option.normalize(this);

  // Compared by identity: the node is reused only when both the rule and the collection come back
  // as the same objects.
  if (newRule != rule ||
      newCollection != attributes)
  {
   // The new children are filled in by the new rule through setItems; they are not copied from the
   // old array.
   ResolvableNode[] newChildren = new ResolvableNode[newRule.size()];

   newRule.setItems(newChildren);

   result = new ChooseNode(newRule,newChildren,newCollection);
  }

  return result;
 }

 protected XmlNode toXml(HashArrayMap map)
 {
  return new XmlNode("choose",map,rule.buildNodes());
 }

 public ResolvableNode getFallback()
 {
  return null;
 }

 public StreamNode createStream(ConnectionContext context)
 {
  NodeStream group = new NodeStream(context,this);

  StreamNode[] nodes = new StreamNode[children.length];

  for (int i = 0; i < children.length; i++)
   nodes[i] = children[i].openStream(context,group);

  // The group starts with every child stream and with an update task that holds the same nodes
  // array.
  group.start(nodes,new StreamUpdateTask(this,nodes,group));

  return group;
 }

 public int getPriority()
 {
  // Uses only the first child's priority; an empty choice reports the 9999 sentinel.
  return children.length == 0 ? 9999 : children[0].getPriority();
 }

 public Node[] subNodes(){return getChildren();}

 public ChooseNode(ResolvableNode[] nodes){this(ServerAddressSet.of(nodes),nodes,null);}

 public Node getParent(){return getFallback();}

 public ResolvableNode[] getChildren(){return children;}

 public int hashCode(){return hash;}

 ChooseNode(ServerAddressSet rule2,ResolvableNode[] children2,MapCollection collection,ChooseNode unused)
 {
  this(rule2,children2,collection);
 }

 public final ServerAddressSet rule;
 public final ResolvableNode[] children;
 private final int hash;
}
