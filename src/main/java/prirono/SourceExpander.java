package prirono;

public class SourceExpander {
}
