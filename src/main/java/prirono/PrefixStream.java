/*
 * Route node that wraps an inner ResolvableNode with a numeric prefix. connect prepends the prefix
 * as a short to the outgoing buffer before delegating to the inner node. createStream attaches a
 * ReplyHandler for the prefix group through StreamGroup. The symmetric attribute, set by the root
 * constructor flag, makes connect wrap the session in a RedirectTask and adds '@' to the text
 * form. rebind, toXml and transform copy or describe the node while keeping its prefix and
 * attributes.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.MapCollection;
import prirono.collection.util.SingletonMap;
import prirono.util.OctoBuffer;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

public final class PrefixStream extends ResolvableNode
{
  public final ResolvableNode inner;
  /**
   * Either 99999, kept as given, or a value the public constructor truncates to a signed 16-bit
   * short.
   */
  public final int prefixValue;

  @Override
  protected XmlNode toXml(HashArrayMap xmlOptions)
  {
    LinkedNodeList children = new LinkedNodeList();
    // The prefix is written into the caller's map, which then serves as the element's attributes.
    xmlOptions.put("prefix", Integer.toString(this.prefixValue));
    // A TCP inner node is inlined only when matches(inner) holds: it has the same settings.
    if ((this.inner instanceof TcpAddress2)) {
      if (matches(this.inner))
        ((TcpAddress2)this.inner).writeTcpOptions(xmlOptions);
      else
        children.addLast(this.inner.toXmlNode2());
    }
    else {
      children.addLast(this.inner.toXmlNode2());
    }
    return new XmlNode("prefixstream", xmlOptions, children);
  }

  @Override
  public TransferSession connect(ConnectionContext controller, ConnectOptions site, OctoBuffer prefix)
  {
    if (controller.system.socketSettings.logEnabled) {
      Log2.log((Object)("{%]Z1I" + this), 15, "{%]ZSx");
    }
    // Nested PrefixStreams each prepend while going inward, so the innermost value ends up first.
    // An outer 5 wrapping an inner 7 yields 7 then 5.
    if (prefix == null) {
      prefix = new OctoBuffer();
    }
    prefix.prependShort(this.prefixValue);
    TransferSession session = this.inner.connect(controller, site, prefix);
    // The session's route is this node, set after the inner connect returns.
    session.setRoute(this);
    return hasFlag() ? new RedirectTask(session, this) : session;
  }

  public PrefixStream(int thisValue, ResolvableNode child, boolean isRoot)
  {
    // A root node gets a one-entry attribute map holding Setting.symmetric, which hasFlag checks;
    // a non-root passes null.
    super(isRoot ? new SingletonMap(Setting.symmetric, Boolean.TRUE) : null);
    
    this.inner = child;
    // Example: 70000 is stored as 4464 and 40000 as -25536, while 99999 keeps its value.
    if (thisValue != 99999)
      thisValue = (short)thisValue;
    this.prefixValue = thisValue;
  }

  private PrefixStream(ResolvableNode child, int prefixValue, MapCollection sources)
  {
    super(sources);
    this.inner = child;
    this.prefixValue = prefixValue;
  }

  @Override
  public TextAppender transform(TextAppender dst)
  {
    // The text is the inner node's text followed by [value], or [value@] when symmetric; prefix 5
    // with the flag appends [5@].
    this.inner.transform(dst).appendChar('[').appendInt(this.prefixValue);
    if (hasFlag()) {
      dst.appendChar('@');
    }
    return dst.appendChar(']');
  }

  @Override
  public Node getParent()
  {
    return this.inner;
  }

  public boolean hasFlag() {
    return this.attributes.contains(Setting.symmetric);
  }

  @Override
  public int getPriority() {
    // Each prefix layer adds 2, so two layers over a node of priority 1 give 5.
    return this.inner.getPriority() + 2;
  }

  @Override
  public boolean matches(Object node) {
    // Attributes are ignored, so symmetric and plain nodes with the same prefix and inner node
    // match.
    return ((node instanceof PrefixStream)) && 
      (this.prefixValue == ((PrefixStream)node).prefixValue) && (this.inner.equals(((PrefixStream)node).inner));
  }

  @Override
  public StreamNode createStream(ConnectionContext owner)
  {
    if (owner.system.socketSettings.logEnabled) {
      Log2.log((Object)("{%]rN1" + this), 15, "{%]ZSx");
    }
    // The one-element array goes to StreamGroup.attach, and groups[0] is read back afterwards for
    // the replacement node.
    int[] groups = { this.prefixValue };
    RelayChannel reply = new ReplyHandler(this, owner, this, groups);
    StreamGroup.attach(owner, this.inner, groups, reply);
    if ((this.prefixValue == 99999) && (!this.inner.hasAnyDescendant())) {
      reply.setNode(new PrefixStream(this.inner, groups[0], this.attributes));
    }
    return FilteredRoute.wrapIfFiltered(this, reply);
  }

  public PrefixStream rebind(TransformOption options)
  {
    ResolvableNode newInner = options.applyTo(this.inner);
    MapCollection newAnnotations = options.normalize(this);
    // Returns this when neither the inner node nor the attribute map changed by reference, so an
    // unchanged tree is not copied.
    return (newInner != this.inner) || (newAnnotations != this.attributes) ? new PrefixStream(newInner, this.prefixValue, newAnnotations) : this;
  }

  public PrefixStream(int thisValue, ResolvableNode child) {
    this(thisValue, child, false);
  }

  // Package-visible route to the private constructor; the last argument is unused.
  PrefixStream(ResolvableNode child, int prefixValue, MapCollection sources, PrefixStream marker) {
    this(child, prefixValue, sources);
  }

  @Override
  public int hashCode() {
    // + binds tighter than ^, so the constant is XORed into the sum; like matches, this ignores
    // the attributes.
    return this.inner.hashCode() + (this.prefixValue << 7) ^ 0x33FB5C76;
  }

  @Override
  public ResolvableNode transform(TransformOption options) {
    return rebind(options);
  }

  @Override
  public boolean hasAnyDescendant() {
    // 99999 alone counts as having a descendant, whatever the inner node holds.
    return (this.prefixValue == 99999) || (this.inner.hasAnyDescendant());
  }
}
