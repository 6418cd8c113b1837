package prirono;

public class ConnectTask7 {
}
