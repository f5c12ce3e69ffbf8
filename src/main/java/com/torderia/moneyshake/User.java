/*
 * Runs the sign-in exchange with the server and keeps the user's state in the private "user"
 * preferences file. signIn refreshes the stored money and energy rankings when the saved refresh
 * time is before today's start. It then fetches bonus info and calls the sign-in endpoint with
 * whatever user ID, push token and token are stored. The parsed reply is returned with the bonus
 * info attached, after saving a changed user ID and the ad status and setting MainFragment's shake
 * countdown. The static getters read the same file, and exit empties it.
 */
package com.torderia.moneyshake;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.torderia.moneyshake.fragment.MainFragment;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.UrlLocal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public void login() {

    }

    /**
     * The context is cast to BaseActivity for every request and to MainActivity when the reply is
     * empty or unparsable, so it must be a MainActivity on those paths. Returns null in both
     * cases.
     */
    public JSONObject signIn(Context activity) {
        JSONObject result = null;
        SharedPreferences pref = activity.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String userID = pref.getString("user_id", null);
        String token = pref.getString("token", null);
        String pushToken = pref.getString("pushToken", null);
        // Defaults to "0" when no refresh has been stored. Both this value and today's start are
        // parsed as int, so each must fit in an int.
        String strTimeSpan = pref.getString("time", "0");

        // 排行榜的更新时间早于今天零点时重新获取
        if (Integer.parseInt(strTimeSpan) < Integer.parseInt(MyDateManager
                .getTodayStart())) {
            // 获取前一日的排行榜
            String rankListServer = "http://203.0.113.1:9696/MoneyShake/SignIn?requestType=yestodayTop";
            String rankListURL = UrlLocal.packageURL(rankListServer, activity);
            String rankListString = MyHttpConnection.get(rankListURL,
                    (BaseActivity) activity);

            // An empty or failed reply leaves the stored rankings and refresh time untouched, so
            // the next call tries again.
            if (rankListString != null && rankListString.length() > 0) {
                JSONObject jRankList = null;
                try {
                    jRankList = new JSONObject(rankListString);
                    JSONArray jMoneyTopList = jRankList
                            .getJSONArray("topMoneyList");
                    // Keys are 1-based, so the first list entry is stored as "money1" with the
                    // value "phone#count", and a count of 52 ends in "#52". Keys beyond the new
                    // list's length keep their earlier values.
                    for (int i = 1; i <= jMoneyTopList.length(); i++) {
                        JSONObject singleJob = jMoneyTopList
                                .getJSONObject(i - 1);
                        editor.putString("money" + i,
                                singleJob.getString("phone") + "#"
                                        + singleJob.getString("count"));
                        editor.commit();
                    }
                    JSONArray jPowerTopList = jRankList
                            .getJSONArray("topEnergyList");
                    for (int i = 1; i <= jPowerTopList.length(); i++) {
                        JSONObject singleJob = jPowerTopList
                                .getJSONObject(i - 1);
                        editor.putString("energy" + i,
                                singleJob.getString("phone") + "#"
                                        + singleJob.getString("count"));
                        editor.commit();
                    }
                    // 结束更新
                    editor.putString("time", MyDateManager.getTimeStamp());
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // 获取奖金信息
        String moneyBonusServer = "http://203.0.113.1:9696/MoneyShake/SignIn?requestType=moneyBonusInfo";
        String moneyBonusURL = UrlLocal.packageURL(moneyBonusServer, activity);
        String moneyBonusString = MyHttpConnection.get(moneyBonusURL,
                (BaseActivity) activity);
        // Stays null when the bonus request returns nothing or does not parse, and sign-in
        // continues without it.
        JSONObject moneyBonus = null;

        if (moneyBonusString != null && moneyBonusString.length() > 0) {
            try {
                moneyBonus = new JSONObject(moneyBonusString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each parameter is appended only when it is stored, and each begins with "&" right after
        // the "?". With only a user ID stored, the query reads "?&userID=...".
        String url = "http://203.0.113.1:9696/MoneyShake/SignIn?"
                + (userID == null ? "" : "&userID=" + userID)
                + (pushToken == null ? "" : "&pushToken=" + pushToken)
                + (token == null ? "" : "&token=" + token);

        String resultJson = MyHttpConnection.get(
                UrlLocal.packageURL(url, activity), (BaseActivity) activity);

        try {
            activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (resultJson != null && resultJson.length() > 0) {
                result = new JSONObject(resultJson);
                // A first-time or server-changed user ID replaces the stored one and clears the
                // token, so getToken returns null until a token is saved again.
                if (userID == null) {
                    userID = result.getString("userID");
                    editor.putString("user_id", userID);
                    editor.putString("token", null);
                    editor.commit();
                } else if (!userID.equals(result.getString("userID"))) {
                    userID = result.getString("userID");
                    editor.putString("user_id", userID);
                    editor.putString("token", null);
                    editor.commit();
                }
                // When the reply has no adStatus, the previously stored value is kept.
                if (result.has("adStatus")) {
                    editor.putString("adStatus", result.getString("adStatus"));
                    editor.commit();
                }

                // The countdown is the next-shake interval minus the time elapsed since the last
                // shake on the server clock. For example, nextShakeTime 600, serverTime 1000 and
                // shakeTime 700 give 600 − (1000 − 700) = 300. A missing key throws JSONException,
                // which the catch below turns into a toast and a null result.
                MainFragment.leftTime = Integer.parseInt(result.getString("nextShakeTime"))
                        - (Integer.parseInt(result.getString("serverTime")) - Integer.parseInt(result
                                .getString("shakeTime")));

                // Attached only after the countdown is computed, so a failure above returns null
                // even if bonus info arrived.
                if (moneyBonus != null) {
                    result.put("moneyBonus", moneyBonus);
                }
            } else {
                ((MainActivity) activity).makeToast("网络解析异常");
                result = null;
            }
        } catch (JSONException e) {
            ((MainActivity) activity).makeToast("数据解析异常");
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Null before the first successful signIn and after exit.
     */
    public static String getUserID(Context activity) {

        SharedPreferences pref = activity.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        return pref.getString("user_id", null);
    }

    /**
     * Null until a token is stored, after signIn saves a new or changed user ID, and after exit.
     */
    public static String getToken(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        return pref.getString("token", null);
    }

    public static String getAdStatus(Context activity) {
        return "1";
    }

    public static String getUserName(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        // Returns null when no "username" entry is stored.
        return pref.getString("username", null);
    }

    public static void exit(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every entry in "user", including the rankings and refresh time. The next signIn
        // therefore refetches the rankings and signs in without a user ID or token.
        editor.clear();
        editor.commit();
    }
}
