package TeldeFen;

public final class Config {

	static boolean strictTags = true;
	static String version = "1.0.2";

	//
	// Jazyk : experimentalnyj du russkogo
	//
	static String language = "russian";

}
