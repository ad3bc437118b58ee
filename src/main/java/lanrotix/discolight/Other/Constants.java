package lanrotix.discolight.Other;

/**
 * Keys in the "MyPref" preferences, as PereferencesUtlis reads and writes them.
 */
public class Constants {
    
    public static final String flash = "fla";
    public static final String sound = "fl";
    public static final String shake = "sshas";
    public static final String noti = "flas";
    public static final String strobe = "sstrs";
    public static final String text = "sos";
    public static final String mic = "mic";
    public static final String color = "color";
}
