package TeldeFen;

//Version settings
public final class AppInfo
{
    // "native": leading digits of file names are skipped in titles
    static String kind = "native";

    // Passed to the MP3 info reader
    static boolean enabled = true;
    // Version shown on the main screen
    static String version="1.0";
}
