/*
 * Holds app-wide static settings: an app name, links to a push service, the store page, the
 * developer's other apps and a privacy policy, plus a numeric app ID.
 */
package lanrotix.discolight;

public class Glob {	
	public static String app_name="gpsroutenavigation";
	public static String GCM_link="http://push.example/service/storeGCM/studio";
	
	//links
	public static String app_link="https://play.google.com/store/apps/details?id=lanrotix.discolight&hl=en"; 	//app link
	public static String acc_link="https://play.google.com/store/apps/developer?id=Example+Studio"; 				//developer's other apps
	public static String privacy_link="http://privacy.example/"; 										//privacy policy
	
	public static int appID=368;
}
