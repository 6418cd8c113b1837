package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.util.TextBuilder;

/**
 * Produces labels for mirrors.
 * Labels that would be equal are made unique by appending the index of the mirror.
 */
public final class ConnectionLabel {
  final int index;
  final ResolvableNode descriptor;
  final String label;

  /**
   * Create labels for all the specified mirrors.
   * This procedure ensures that the labels are unique amongst the mirrors.
   * 
   * @param mirrors the mirrors to create labels for.
   * @return an array of labels corresponding to the input mirrors.
   */
  static ConnectionLabel[] createAll(ResolvableNode[] mirrors) {
    ConnectionLabel[] labels = new ConnectionLabel[mirrors.length];
    // A single mirror always gets the fixed label "c" with index 0. An empty array yields an empty
    // result.
    if (labels.length == 1)
      labels[0] = new ConnectionLabel(mirrors[0]);
    else {
      // Maps each label to its first holder. After the first clash the entry becomes null, so that
      // holder is renamed only once.
      HashArrayMap duplicates = new HashArrayMap();
      for (int i = 0; i < labels.length; i++) {
        ConnectionLabel label = new ConnectionLabel(i, mirrors[i]);
        String strLabel = label.label;
        // Example: the labels tcp, tcp, udp become "tcp(0)", "tcp(1)", "udp".
        if (duplicates.contains(strLabel)) {
          ConnectionLabel old = (ConnectionLabel) duplicates.lookup(strLabel);
          if (old != null) {
            labels[old.index] = new ConnectionLabel(old);
            duplicates.put(strLabel, null);
          }
          label = new ConnectionLabel(label);
        } else
          duplicates.put(strLabel, label);
        labels[i] = label;
      }
    }
    return labels;
  }

  /**
   * Keeps the index and label of old but points at the new mirror.
   */
  public ConnectionLabel(ResolvableNode mirror, ConnectionLabel old) {
    this.index = old.index;
    this.descriptor = mirror;
    this.label = old.label;
  }

  private ConnectionLabel(ResolvableNode mirror) {
    this.index = 0;
    this.descriptor = mirror;
    label = "c";
  }
  
  /**
   * Create a label for the specified mirror.
   * The label indicates what kind of protocol it is.
   * 
   * @param index the index of the mirror.
   * @param mirror the mirror to create a label for.
   */
  private ConnectionLabel(int index, ResolvableNode mirror) {
    this.index = index;
    this.descriptor = mirror;
    TextBuilder textBuilder;
    textBuilder = new TextBuilder();
    // Bits 2, 4 and 1 append "tcp", "http" and "udp" in that order, with no separator. Example:
    // mask 3 gives "tcpudp".
    int mask = mirror.getFlags();
    if ((mask & 2) != 0)
      textBuilder.appendOrNull("tcp");
    if ((mask & 4) != 0)
      textBuilder.appendOrNull("http");
    if ((mask & 1) != 0)
      textBuilder.appendOrNull("udp");
    Object tmp = mirror.getValue(Setting.pnet);
    if (tmp != null)
      textBuilder.appendChar2('.').appendOrNull((String) tmp);
    label = textBuilder.toString();
  }

  private ConnectionLabel(ConnectionLabel label) {
    this.index = label.index;
    this.descriptor = label.descriptor;
    // Example: label "tcp" with index 2 becomes "tcp(2)".
    this.label = new StringBuilder(String.valueOf(label.label)).append("(").append(this.index).append(")").toString();
  }

  /**
   * Return the label as a String.
   * 
   * @return the label as a String.
   */
  @Override
  public String toString() {
    return label;
  }
}
