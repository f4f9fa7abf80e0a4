/*
 * Reacts to package-added broadcasts. When the package name carried by the intent equals
 * AppConfig.packageName, it reports the install to AppConfig.serverUrl and shows a notification
 * that opens Splash. Before the check, the current time is formatted as HH:mm:ss into downTime.
 * The inner SendDeviceRecordTask reads downTime and writes appAmount on this receiver instance.
 * The task runs off the main thread and builds its form fields from AppConfig and those two
 * fields, not from its execute argument. The two notification branches differ only in the small
 * icon they use.
 */
package selretor.earnpocketmoney;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver {
    /**
     * Shared with SendDeviceRecordTask. appAmount is set inside the task, and downTime is set by
     * onReceive before the task starts.
     */
    String appAmount;
    private String serverUrl = AppConfig.serverUrl;
    @SuppressLint("SimpleDateFormat")
    String downTime;
    public static InstallReceiver instance = null;

    /**
     * Returns "App" when the package cannot be found, because the NameNotFoundException leaves
     * info null.
     */
    private String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return (String) (info != null ? pm
                .getApplicationLabel(info) : "App");
    }

    /**
     * Package broadcasts carry a URI of the form package:<name>, and its scheme-specific part is
     * the package name. The method returns null when the intent has no data.
     */
    String getDataPackageName(Intent intent) {
        Uri uri = intent.getData();
        String pkgName = null;
        if (uri != null) {
            pkgName = uri.getSchemeSpecificPart();
        }
        return pkgName;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String addedPackage = getDataPackageName(intent);
            Calendar calobj = Calendar.getInstance();
            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            downTime = dateFormat.format(calobj.getTime());
            // Only the package named in AppConfig triggers the report and the notification. Other
            // installs only update downTime.
            if (addedPackage.equals(AppConfig.packageName)) {
                new SendDeviceRecordTask(context)
                        .execute(AppConfig.packageName);
                // On Lollipop and later, the drawable money icon is used as the small icon. Older
                // versions use the app's own launcher icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        String title = context.getString(context
                                .getApplicationInfo().labelRes);
                        Notification notification = new Notification.Builder(
                                context)
                                .setContentTitle(title)
                                .setContentText(
                                        getAppLabel(context,
                                                getDataPackageName(intent))
                                                + "\n installed.\n Tap to Redeem")
                                .setSmallIcon(R.drawable.money)
                                .setSound(
                                        Uri.parse("android.resource://"
                                                + context.getPackageName()
                                                + "/" + R.raw.notify))
                                .setContentIntent(
                                        PendingIntent.getActivity(context, 0,
                                                new Intent(context,
                                                        Splash.class), 0))
                                .setAutoCancel(true).build();
                        // The notification id is fixed at 0, so a new install notification
                        // replaces the previous one instead of stacking. Any failure while
                        // building or posting it is only printed.
                        notificationManager.notify(0, notification);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        String title = context.getString(context
                                .getApplicationInfo().labelRes);
                        Notification notification = new Notification.Builder(
                                context)
                                .setContentTitle(title)
                                .setContentText(
                                        getAppLabel(context,
                                                getDataPackageName(intent))
                                                + "\n installed.\n Tap to Redeem")
                                .setSmallIcon(
                                        context.getApplicationInfo().icon)
                                .setSound(
                                        Uri.parse("android.resource://"
                                                + context.getPackageName()
                                                + "/" + R.raw.notify))
                                .setContentIntent(
                                        PendingIntent.getActivity(context, 0,
                                                new Intent(context,
                                                        Splash.class), 0))
                                .setAutoCancel(true).build();
                        notificationManager.notify(0, notification);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posts one install record as a URL-encoded form and reads the reply body into jObj. The
     * execute argument is not read.
     */
    public class SendDeviceRecordTask extends AsyncTask<String, String, Void> {

        Context context;
        InputStream is;
        int statusCode;
        JSONObject jObj;
        String appName, packageName;

        public SendDeviceRecordTask(Context context) {
            this.context = context;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(String... params) {
            packageName = AppConfig.packageName;
            appName = AppConfig.appName;
            // Packages listed in AppConfig.excludedPackages are reported with amount "0". Every
            // other package gets AppConfig.downloadAmount.
            if (AppConfig.excludedPackages.contains(packageName)) {
                appAmount = "0";
            } else {
                appAmount = AppConfig.downloadAmount;
            }
            Log.i("device_id", packageName);

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(serverUrl);

            HttpResponse httpResponse = null;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The form has six fields: device id, app name, package name, amount, party name
                // and the receive time captured in onReceive.
                nameValuePairs.add(new BasicNameValuePair("device_id", AppConfig.deviceId));
                nameValuePairs.add(new BasicNameValuePair("app_name", appName));
                nameValuePairs.add(new BasicNameValuePair("package_name",
                        packageName));
                nameValuePairs.add(new BasicNameValuePair("app_amount",
                        appAmount));
                nameValuePairs.add(new BasicNameValuePair("party_name",
                        AppConfig.partyName));
                nameValuePairs
                        .add(new BasicNameValuePair("down_time", downTime));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Making HTTP Request
                httpResponse = httpClient.execute(httpPost);
                // The status code is stored but does not change the flow. Any error in building or
                // sending the request is logged as "Fail 1" and ends the task before the body is
                // read.
                statusCode = httpResponse.getStatusLine().getStatusCode();

            } catch (Exception e) {
                Log.e("Fail 1", e.toString());
                return null;
            }

            // If the entity cannot be read, the error is swallowed and is stays null. The read
            // below then throws and logs "Fail 2".
            try {
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            } catch (Exception e) {
            }

            // The body is decoded as ISO-8859-1 and its lines are joined without separators before
            // being parsed as JSON. A body that is not JSON is logged and leaves jObj unchanged.
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    System.out.println(sb);
                }
                jObj = new JSONObject(sb.toString());
            } catch (Exception e) {
                Log.e("Fail 2", e.toString());
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Only forwards to the base onPostExecute, so nothing runs on the UI thread after the
         * post.
         */
        protected void finishTask(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishTask(result);
        }
    }
}
