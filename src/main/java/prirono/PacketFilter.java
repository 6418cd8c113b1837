/*
 * Single-method test that decides whether an HttpResponse packet is accepted.
 */
package prirono;

public interface PacketFilter {
    boolean accept(HttpResponse packet);
}
