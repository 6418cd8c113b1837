package prirono;

public class SettingsRequest {
}
