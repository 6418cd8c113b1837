package prirono;

public class CodeTable {
}
