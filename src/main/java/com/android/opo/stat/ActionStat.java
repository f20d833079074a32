/*
 * Sends statistics requests through GlobalXUtil and does not wait for their outcome. Each public
 * method builds a request handler and wraps it in an OPORequest whose success listener checks
 * failReason; network errors are ignored. privacyAlbumActionStat also logs the event to Umeng
 * analytics. Through getType, it compares the current month, day and hour with the time of the
 * last successful send, stored as JSON in the "user_account" preferences. That stored time is only
 * rewritten after a successful response.
 */
package com.android.opo.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionStat {
    private static final String TAG = ActionStat.class.getSimpleName();

    /**
     * Posts a user action, with a token header only when the token is non-empty. Success is only
     * logged and errors are swallowed.
     */
    public static void statUserAct(final BaseActivity act, final int statType, final String token) {
        final UserActionStat rh = new UserActionStat(act, statType, token);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                if (TextUtils.isEmpty(rh.failReason)) {
                    Log.i(TAG, "用户行为统计， stateType:" + statType + " 统计成功");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    /**
     * @param statType 1：首次启动
     */
    public static void stat(final BaseActivity act, final int statType) {
        final ActionStatRH rh = new ActionStatRH(act, statType);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                if (TextUtils.isEmpty(rh.failReason)) {
                    switch (statType) {
                        case 1:
                            // For type 1, a successful send clears "is_fst_run" in "device_data".
                            // After a failed first-run send the flag stays set.
                            SharedPreferences.Editor editor = OPOTools.getEditor(act, "device_data");
                            editor.putBoolean("is_fst_run", false);
                            editor.commit();
                            break;
                    }
                    Log.i(TAG, "系统行为统计，stateType:" + statType + " 统计成功");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    public static void statTplUse(final BaseActivity act, final String[] gids) {
        final TplUseStatRH rh = new TplUseStatRH(act, gids);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                if (TextUtils.isEmpty(rh.failReason)) {
                    // rh.pack holds the whole JSON body that was sent, not a single gid.
                    Log.d(TAG, "gid:" + rh.pack + "模版引用统计成功");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    /**
     * Returns {month, day, hour} flags: 0 marks the first event in that period and 1 a repeat,
     * judged against the time stored under cacheKey. For a stored 5/3 at 10h, a call on 5/3 at 10h
     * gives {1,1,1}, 11h gives {1,1,0}, and 5/4 gives {1,0,0}. Another month, or nothing stored,
     * gives {0,0,0}. Unreadable stored JSON leaves {1,1,1}.
     */
    private static int[] getType(Context context, int stateType, String cacheKey, int count) {
        int[] type = new int[]{1, 1, 1};
        try {
            // Appending the user id hash keeps separate markers for each logged-in user and one
            // shared marker when logged out.
            if (UserMgr.get().isLogin()) {
                cacheKey = cacheKey + "_" + UserMgr.get().uInfo.userId.hashCode();
            }
            String value = OPOTools.getSharePreferences(context, "user_account").getString(cacheKey, "");
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (!TextUtils.isEmpty(value)) {
                JSONObject jsonObj = new JSONObject(value);
                int preMonth = jsonObj.getInt("month");
                int preDay = jsonObj.getInt("day");
                int preHour = jsonObj.getInt("hour");
                if (preMonth == month) {
                    if (preDay != day) {
                        // 每日
                        type[0] = 1;
                        type[1] = 0;
                        type[2] = 0;
                    } else if (preHour != hour) {
                        // 每时
                        type[0] = 1;
                        type[1] = 1;
                        type[2] = 0;
                    }
                } else {
                    // 每月
                    type = new int[]{0, 0, 0};
                }
            } else {
                type[0] = 0;
                type[1] = 0;
                type[2] = 0;
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    public static final void privacyAlbumActionStat(final Context context, final int sid, final String cacheKey, final int count) {
        int[] type = getType(context, sid, cacheKey, count);
        int[] totalType = new int[3];
        String _cacheKey;
        String _totalCacheKey;
        // These keys match the ones getType builds, so the success callback overwrites the same
        // markers getType just read.
        if (UserMgr.get().isLogin()) {
            _cacheKey = cacheKey + "_" + UserMgr.get().uInfo.userId.hashCode();
            _totalCacheKey = "pic_total_count_" + UserMgr.get().uInfo.userId.hashCode();
        } else {
            _cacheKey = cacheKey;
            // same key that getType reads for the total count when not logged in
            _totalCacheKey = "pic_total_count";
        }

        // The time is captured now, before the request, so the stored marker is when the event
        // happened, not when the response came back.
        Calendar calendar = Calendar.getInstance();
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DATE);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);

        Map<String, String> map;
        switch (sid) {
            case 10002:
            case 10003:
                // Events 10002 and 10003 also count toward total event 10006, which has its own
                // markers under "pic_total_count". For other sids totalType stays {0,0,0}, and
                // PrivacyActionStatRH does not send it.
                totalType = getType(context, 10006, "pic_total_count", count);
                map = new HashMap<String, String>();
                map.put("count", String.valueOf(count));
                if (count > 1) {
                    MobclickAgent.onEventValue(context, String.valueOf(10006), map, count);
                } else {
                    MobclickAgent.onEvent(context, String.valueOf(10006), map);
                }
                break;
        }

        map = new HashMap<String, String>();
        map.put("count", String.valueOf(count));
        // A count above 1 goes to onEventValue with the count as the value. A count of 1, 0 or
        // below goes to onEvent, with the count only in the map.
        if (count > 1) {
            MobclickAgent.onEventValue(context, String.valueOf(sid), map, count);
        } else {
            MobclickAgent.onEvent(context, String.valueOf(sid), map);
        }


        // The flags are passed hour, day, month, which reverses getType's {month, day, hour}
        // order.
        final PrivacyActionStatRH rh = new PrivacyActionStatRH(sid, type[2], type[1], type[0], count
                , totalType[2], totalType[1], totalType[0], _cacheKey, _totalCacheKey);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                if (TextUtils.isEmpty(rh.failReason)) {
                    Log.i(TAG, "私密相册系统行为统计，sid:" + sid + ",count:" + count);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("month", month);
                        jsonObject.put("day", day);
                        jsonObject.put("hour", hour);
                        SharedPreferences.Editor edit = OPOTools.getEditor(context, "user_account");
                        // The marker is written only after success, so a failed send keeps the old
                        // time and the next event is judged against it again.
                        edit.putString(rh.cacheKey, jsonObject.toString()).commit();
                        switch (sid) {
                            case 10002:
                            case 10003:
                                JSONObject obj = new JSONObject();
                                obj.put("month", month);
                                obj.put("day", day);
                                obj.put("hour", hour);
                                SharedPreferences.Editor edit2 = OPOTools.getEditor(context, "user_account");
                                edit2.putString(rh.totalCacheKey, obj.toString()).commit();
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

}
