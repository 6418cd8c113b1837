package prirono;

public class DsaParameters {
}
