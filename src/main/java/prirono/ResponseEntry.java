package prirono;

public class ResponseEntry {
}
