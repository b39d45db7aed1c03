/*
 * Builds a plain-text share message for a given package and opens the system chooser with it.
 * ShareLink starts a ShareTask, whose doInBackground fetches a JSON config over HTTP and parses it
 * with JsonParser into shareMap, a field of the outer class. onPostExecute then runs on the UI
 * thread and picks the text according to which installer package getFromInstalledMarket reports.
 * If no map was loaded, it shares a fixed store link instead.
 */
package com.telvevex.gyeonggilocalcurrency.Share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.telvevex.gyeonggilocalcurrency.Json.JsonParser;
import com.telvevex.gyeonggilocalcurrency.Network.RequestHttpURLConnection;
import com.telvevex.gyeonggilocalcurrency.R;

import java.util.HashMap;

public class FriendLink {

    /**
     * Share-text templates keyed "GoogleStoreShore" and "OneStoreShare". This stays null until a
     * fetch succeeds; it is written on the background thread and read in onPostExecute.
     */
    private HashMap<String, String> shareMap;
    Context mContext;

    public FriendLink(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null packageName does nothing, and any exception from starting the task is dropped. A new
     * task is created per call, so repeated shares never re-execute the same AsyncTask.
     */
    public void ShareLink(String packageName) {
        try {
            if (packageName != null)
                new ShareTask(packageName).execute();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the installer's package name from PackageManager, or null when the lookup throws,
     * for example for a package that is not installed.
     */
    private String getFromInstalledMarket(String pakageName) {
        String installerName;
        try {
            PackageManager manager = mContext.getPackageManager();
            installerName = manager.getInstallerPackageName(pakageName);
        } catch (Exception e) {
            return null;
        }
        return installerName;
    }

    public class ShareTask extends AsyncTask<Void, Void, Void> {

        private String strPackageName = "";

        public ShareTask(String stPackageName) {
            this.strPackageName = stPackageName;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
                String result = requestHttpURLConnection.request("http://share-config.example/gmoney_notice/share.json", null);

                // A null or empty response leaves shareMap unassigned, so a first failed fetch
                // keeps it null and onPostExecute takes the fixed-link branch.
                if (result != null && result.length() > 0) {
                    if (shareMap != null)
                        shareMap.clear();
                    else
                        shareMap = new HashMap<>();

                    JsonParser jsonParser = new JsonParser(mContext);
                    // Whatever getShare returns becomes shareMap; onPostExecute only checks it for
                    // null, not for missing keys.
                    shareMap = jsonParser.getShare(result);
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (shareMap != null) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    // The installer decides the template. The resource google_play_store_key
                    // selects the Google template, the eight onestore resources select the
                    // OneStore one, any other installer falls back to the Google template, and
                    // null uses the bundled friend_sharing_link.
                    String entryPoint = getFromInstalledMarket(strPackageName);
                    if (entryPoint != null) {
                        if (entryPoint.equals(mContext.getString(R.string.google_play_store_key))) {
                            // The package name is appended to the template, so a template ending
                            // in "?id=" with package "a.b" yields "...?id=a.b". If the key is
                            // absent, no EXTRA_TEXT is set, yet the chooser still opens.
                            if (shareMap.containsKey("GoogleStoreShore"))
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMap.get("GoogleStoreShore") + strPackageName);
                        } else if (entryPoint.equals(mContext.getString(R.string.onestore_skt))
                                || entryPoint.equals(mContext.getString(R.string.onestore_kt_1))
                                || entryPoint.equals(mContext.getString(R.string.onestore_kt_2))
                                || entryPoint.equals(mContext.getString(R.string.onestore_kt_3))
                                || entryPoint.equals(mContext.getString(R.string.onestore_kt_4))
                                || entryPoint.equals(mContext.getString(R.string.onestore_lguplus_1))
                                || entryPoint.equals(mContext.getString(R.string.onestore_lguplus_2))
                                || entryPoint.equals(mContext.getString(R.string.onestore_lguplus_3))) {
                            // The OneStore template is used as is, without the package name.
                            if (shareMap.containsKey("OneStoreShare"))
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMap.get("OneStoreShare"));
                        } else {
                            if (shareMap.containsKey("GoogleStoreShore"))
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMap.get("GoogleStoreShore") + strPackageName);
                        }
                    } else {
                        // A null installer, whether unknown or from a failed lookup, uses the
                        // bundled resource text plus the package name.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.friend_sharing_link) + strPackageName);
                    }

                    Intent shareIntent = Intent.createChooser(sendIntent, mContext.getString(R.string.friend_sharing));
                    if (shareIntent != null)
                        mContext.startActivity(shareIntent);
                } else {
                    // Without a loaded config, the text is a fixed link naming this app's own
                    // package; strPackageName is ignored here.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Play Store : https://play.google.com/store/apps/details?id=com.telvevex.gyeonggilocalcurrency");

                    if (mContext != null) {
                        Intent shareIntent = Intent.createChooser(sendIntent, mContext.getString(R.string.friend_sharing));
                        if (shareIntent != null)
                            mContext.startActivity(shareIntent);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
