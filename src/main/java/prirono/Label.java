package prirono;

public final class Label {
    final String text;

    /**
     * Package-private, so only this package creates labels.
     */
    Label(String text) {
        this.text= text;
    }
}
