package prirono;

// Marker interface without members.
public interface MarkerType{
	
}
