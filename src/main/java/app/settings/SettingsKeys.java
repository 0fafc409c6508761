/*
 * Collects the shared-preference key strings for the app's settings in one place; trainerKey's
 * value is the same string that the trainer selection screen reads and writes as a literal.
 */
package app.settings;

public abstract class SettingsKeys {
    public static String volumeKey = "settings_volume";
    public static String trainerKey = "settings_trainer";
    public static String halfwayCueKey = "settings_halfway_cue";
    public static String vibrationKey = "settings_vibration";
    public static String musicKey ="settings_music";
    public static String playlistKey="settings_playlist";
    public static String shuffleKey = "settings_shuffle";
    public static String repeatKey = "settings_repeat";
    public static String distanceUnitKey = "settings_distance_unit";
}
