package selretor.earnpocketmoney;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    // the app's own link, shared by LinkShare_Activity
    public static String keyUrl = "https://play.google.com/store/apps/details?id=";
    public static String shortUrl = "selretor.earnpocketmoney";

    // the download-history server that InstallReceiver posts to
    public static String serverUrl = "http://www.api.example/json_data/m_down_history_earn.php";

    // the offer being installed, set by the app before the install
    public static String packageName, appName, downloadAmount, partyName;
    public static List<String> excludedPackages = new ArrayList<String>();

    // set by Splash
    public static String deviceId;
}
