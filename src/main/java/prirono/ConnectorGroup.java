/*
 * Builds a group of probe tasks against one address, and the constructor picks the set. Mode 1
 * adds plain HTTP probes on 80, 443 and 8247, and mode 2 adds secure probes on 443 and 8247. The
 * three-argument constructor adds plain probes plus hello senders on those same ports. addChild
 * registers each child with offer and queues a ProbeResultTask that carries its index and slot.
 * onReady sizes nodes to the child count, starts every child with a delay, and then drops the
 * child list. findNode returns the first non-null entry in nodes.
 */
package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.util.xml.XmlElement2;
import prirono.util.xml.XmlNode;

public final class ConnectorGroup extends AbstractTimedTask implements TransportSettings
{
 public XmlNode findNode()
 {
  XmlNode found = null;

  if (nodes != null)
  {
   for (int i = 0; i < nodes.length; i++)
    if (nodes[i] != null)
    {
     found = nodes[i];
     break;
    }
  }

  // The debug log runs whether or not a node was found, so a null result is logged too.
  if (ProxyAwareSession.isDebugEnabled())
   Log2.log((Object)("{%]R3S"+found),15,"{%]YCs");

  return found;
 }

 private void initSecure(IpAddress own)
 {
  // Each init method needs an empty child list, so a group receives only one probe set.
  Assert.check(children.size() == 0);
  addChild(6,new TestHttp(this,true,new HostPort2(own,443),true));
  addChild(7,new TestHttp(this,true,new HostPort2(own,8247),true));
 }

 private void initPlain(IpAddress own)
 {
  Assert.check(children.size() == 0);
  addChild(3,new TestHttp(this,true,new HostPort2(own,80),false));
  addChild(4,new TestHttp(this,true,new HostPort2(own,443),false));
  addChild(5,new TestHttp(this,true,new HostPort2(own,8247),false));
 }

 protected void onReady()
 {
  // nodes gets one entry per child, which matches the index each child got in addChild.
  nodes = new XmlNode[children.size()];
  Cursor it = children.nodeSet();

  while (it.hasNext())
  {
   AbstractTimedTask task = (AbstractTimedTask)it.next();
   task.start();
   // TestHttp probes get 15000 and every other child gets 10000, in scheduleAfter's units.
   task.scheduleAfter(task instanceof TestHttp ? 15000 : 10000);
  }

  // Once the list is dropped, children can no longer be added.
  children = null;
 }

 private void addChild(int slot,XmlConfigSource obj)
 {
  count++;
  // The index is the child's position before it is added, so the first child gets index 0.
  int index = children.size();
  children.add(obj);
  offer(obj);
  obj.enqueue(new ProbeResultTask(this,index,obj,slot));
 }

 ConnectorGroup(Connection2 session,int mode,IpAddress own,HostPort2 target,ReschedulableTask handler)
 {
  super(session);
  this.mode = mode;
  // Entry 15 is set in both constructors, but isEnabled scans only 0 to 14, so this entry alone
  // never enables the group.
  active[15] = true;
  this.address = target;
  this.handler = handler;

  switch (mode)
  {
   case 1:
    initPlain(own);
    break;

   case 2:
    initSecure(own);
    break;

   // Only modes 1 and 2 are valid here; any other mode fails the assertion and adds no probes.
   default:
    Assert.check(false);
    break;
  }
 }

 ConnectorGroup(Connection2 session,IpAddress own,ReschedulableTask handler)
 {
  super(session);
  this.mode = 0;
  active[15] = true;
  this.address = null;
  this.handler = handler;

  initAll(own);
 }

 static ReschedulableTask getHandler(ConnectorGroup group){return group.handler;}

 private void initAll(IpAddress own)
 {
  Assert.check(children.size() == 0);
  addChild(3,new TestHttp(this,false,new HostPort2(own,80),false));
  addChild(4,new TestHttp(this,false,new HostPort2(own,443),false));
  addChild(5,new TestHttp(this,false,new HostPort2(own,8247),false));
  addChild(8,new HelloSender(this,new HostPort2(own,80)));
  addChild(9,new HelloSender(this,new HostPort2(own,443)));
  addChild(10,new HelloSender(this,new HostPort2(own,8247)));
 }

 public boolean supports(int kind){return active[kind];}
 public HostPort2 getTransport(){return address;}

 static XmlNode[] getNodes(ConnectorGroup group){return group.nodes;}

 public boolean isEnabled()
 {
  boolean v = false;

  // Only indexes 0 to 14 count; entries 15 and 16 of the 17-entry array are skipped.
  for (int i = 0; i < 15; i++)
   if (active[i])
   {
    v = true;
    break;
   }

  return v;
 }

 public XmlElement2 getXmlConfig(){return findNode();}

 static int getCount(ConnectorGroup group){return group.count;}
 static void setCount(ConnectorGroup group,int count){group.count = count;}
 static boolean[] getActive(ConnectorGroup group){return group.active;}
 static boolean applyStatusOf(ConnectorGroup group,int code){return group.applyStatus(code);}

 public int getPriority(){return -1;}

 private int count;
 private XmlNode[] nodes;
 private CircularBuffer children = new CircularBuffer();
 private final boolean[] active = new boolean[17];
 final int mode;
 private final HostPort2 address;
 private final ReschedulableTask handler;
}
