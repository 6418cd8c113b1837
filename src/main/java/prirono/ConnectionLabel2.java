package prirono;

public class ConnectionLabel2 {
}
