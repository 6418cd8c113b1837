package prirono;

/**
 * Wraps a queued item, and createBox returns that same wrapped item.
 */
public final class LinkedSlot extends LayoutNode {
    final QueuedItem inner;

    LinkedSlot(QueuedItem source) {
        this.inner = source;
        // insert this slot between the source and its previous parent
        this.parent = source.parent;
        source.parent = this;
    }

    @Override
    QueuedItem createBox() {
        return this.inner;
    }
}
