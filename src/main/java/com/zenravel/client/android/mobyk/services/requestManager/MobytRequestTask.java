/*
 * Builds a search query for one family of Mobyt items, posts it as JSON to the search endpoint,
 * and hands the parsed list or the error to the delegate. getMobyts turns the request parameters
 * into comma-joined id lists and JSON fragments from the three generate helpers, then executes the
 * POST. The family id it parses is kept in actualFamId so that makeSuccess can tag the returned
 * list with it, so getMobyts must run before any result arrives.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.filter.FilterActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.SortActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.client.android.mobyk.utils.TranslateUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestTask pour récupérer une liste de Mobyt
 */
public class MobytRequestTask extends MobyApiRequestTask implements IMobytRequest {

    private static final String TAG = "MobytRequestTask";
    private static final String TAG_PARAMS = "MobytRequestTask_PARAMS";
    private static final String TAG_URL = "MobytRequestTask_URL";
    /**
     * Numeric family id of the last getMobyts call, read back by makeSuccess to rebuild the
     * '#'-prefixed key.
     */
    private int actualFamId;

    public MobytRequestTask(Context c) {
        super(c);
    }

    @Override
    public void getMobyts(IMobyContext context, RequestParamsVo params) {
        // The entity is a '#'-prefixed id, so "#42" becomes 42. Any text left after removing '#'
        // that is not an integer throws NumberFormatException out of getMobyts.
        actualFamId = Integer.valueOf(params.getEntity().replace("#", ""));
        String codeLanguage = TranslateUtils.getCodeLanguage();
        String url = getApiUrl(getContext()) + MOBYT_METHOD + "?appId=" + params.getAppId() + "&famId=" + actualFamId + "&start=" + params.getStart() + "&max=" + params.getMax();
        String jsonPostData;
        // Profile field ids are joined with commas, so {3, 7} gives "3,7". A null or empty list
        // leaves an empty string, which keeps the JSON array valid.
        String selectsProfil = null;
        if(params.getWaitingProfileFieldsId() != null) {
            for (int id : params.getWaitingProfileFieldsId()) {
                if (selectsProfil == null) {
                    selectsProfil = String.valueOf(id);
                } else {
                    selectsProfil += "," + String.valueOf(id);
                }
            }
        }
        if (selectsProfil == null) {
            selectsProfil = "";
        }
        // Unlike selectsProfil, selects stays null when no Mobyt field list is given, and that
        // null later picks the shorter query without selects. A list that is given but empty
        // yields "" and an empty selects array.
        String selects = null;
        if(params.getWaitingMobytFieldsId() != null) {
            for (int id : params.getWaitingMobytFieldsId()) {
                if (selects == null) {
                    selects = String.valueOf(id);
                } else {
                    selects += "," + String.valueOf(id);
                }
            }
            if (selects == null) {
                selects = "";
            }
        }
        // Filter fragments from FilterActionVo come first, then form filters are appended to the
        // same comma-joined string, and form filters that yield null are skipped.
        String filtersJson = null;
        if (params.getRequest() != null && params.getRequest().getFilters() != null) {
            for (FilterActionVo filter : params.getRequest().getFilters()) {
                if (filtersJson == null) {
                    filtersJson = generateFilterJson(filter);
                } else {
                    filtersJson = (filtersJson + "," + generateFilterJson(filter));
                }
            }
        }
        if (params.getRequest() != null && params.getRequest().getForms() != null) {
            for (FormActionVo form : params.getRequest().getForms()) {
                String filterJSON = generateFormFilterJSON(form);
                if (filterJSON != null) {
                    if (filtersJson == null) {
                        filtersJson = filterJSON;
                    } else {
                        filtersJson = filtersJson + "," + filterJSON;
                    }
                }
            }
        }
        if (filtersJson == null) {
            filtersJson = "";
        }
        String sortsJson = null;
        if (params.getRequest() != null && params.getRequest().getSorts() != null) {
            for (SortActionVo sort : params.getRequest().getSorts()) {
                if (sortsJson == null) {
                    sortsJson = generateSortJson(sort);
                } else {
                    sortsJson = (sortsJson + "," + generateSortJson(sort));
                }
            }
        }
        if (sortsJson == null) {
            sortsJson = "";
        }
        // Example with selects "1,2", no profile fields and no filters or sorts:
        // {"Query":{"selects":[1,2],"selectsMobytOwner":[],"filters":[],"sorts":[],
        // "langs":["<code>"]}}.
        if(selects != null) {
             jsonPostData =
                "{\"Query\":" +
                    "{\"selects\":" +
                        "[" + selects + "]," +
                        "\"selectsMobytOwner\":[" + selectsProfil + "]," +
                        "\"filters\":[" + filtersJson + "]," +
                        "\"sorts\":[" + sortsJson + "], " +
                        "\"langs\":[\"" + codeLanguage + "\"]" +
                    "}" +
                "}";
        } else {
            jsonPostData =
                "{\"Query\":" +
                    "{\"filters\":[" + filtersJson + "]," +
                        "\"sorts\":[" + sortsJson + "], " +
                            "\"langs\":[\"" + codeLanguage + "\"]" +
                    "}" +
                "}";
        }
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/json");
        post.setHeader("Accept", "application/json");
        // Authenticates with the token held statically in MobyKActivity, under its configured
        // header name.
        post.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth);
        Log.d(TAG_URL,"[getMobyts] url: "+url);
        Log.d(TAG_PARAMS,"[getMobyts] params: "+jsonPostData);
        try {
            post.setEntity(new StringEntity(jsonPostData, "UTF-8"));
            execute(post);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "[getMobyts] Failed to get mobyt, appId : " + params.getAppId() + ", json :" + jsonPostData, e);
            // An encoding failure never reaches execute, so the error is reported directly, and
            // through the override below the delegate still hears of it.
            makeError(RequestTaskErrorType.PARSE_ERROR, getStatusCode());
        }
    }

    /**
     * Sort entity "#5" with direction 1 gives {"uid": 5,"direction": 1}. An entity without '#'
     * sends uid 0.
     */
    private String generateSortJson(SortActionVo sort) {
        String fieldEntity = sort.getFieldEntity();
        int uid = 0;
        if (fieldEntity.contains("#")) {
            uid = Integer.valueOf(fieldEntity.replace("#", ""));
        }
        int direction = sort.getDirection();
        return  "{\"uid\": " + uid + "," +
                "\"direction\": " + direction +
                "}";

    }

    /**
     * uids from getFilterFields is inserted as raw JSON text, so it must already be a JSON value
     * such as an array. When no values array is set, a single value is wrapped into a one-element
     * array. With no uids, or no value at all, null is returned and getMobyts skips the form.
     */
    private String generateFormFilterJSON(FormActionVo form) {
        String res = null;
        String uids = form.getFilterFields();
        Object value = form.value;
        JSONArray valuesArray = form.values;
        if (form.values == null && value != null) {
            valuesArray = new JSONArray();
            valuesArray.put(value);
        }
        if (uids != null && valuesArray != null) {
            res =   "{\"uids\": " + uids + "," +
                    "\"operator\": " + form.getOpe() + "," +
                    "\"arguments\":" + valuesArray.toString() +
                "}";
        }
        return res;
    }

    /**
     * A second argument is added only when a first value exists. It is the first value's radius,
     * or else the second value: values 10 and 20 give arguments ["10","20"], all sent as strings.
     */
    private String generateFilterJson(FilterActionVo filter) {
        String fieldEntity = filter.getFieldEntity();
        int uid = 0;
        if (fieldEntity.contains("#")) {
            uid = Integer.valueOf(fieldEntity.replace("#", ""));
        }
        String value1 = null;
        if (filter.getValue1() != null && filter.getValue1().getTranslatedValue() != null) {
            value1 = String.valueOf(filter.getValue1().getTranslatedValue());
        }
        String value2 = null;
        if (filter.getValue1() != null && filter.getValue1().getTranslatedRadius() != null) {
            value2 = String.valueOf(filter.getValue1().getTranslatedRadius());
        } else if (filter.getValue2() != null && filter.getValue2().getTranslatedValue() != null) {
            value2 = String.valueOf(filter.getValue2().getTranslatedValue());
        }
        JSONArray args = new JSONArray();
        if (value1 != null) {
            args.put(value1);
            if (value2 != null) {
                args.put(value2);
            }
        }
        JSONObject filterJSONObject = new JSONObject();
        // Without a '#' id the uid stays 0 and the method returns {}, which getMobyts still joins
        // into the filters array.
        if (uid != 0) {
            try {
                JSONArray uids = new JSONArray();
                uids.put(uid);
                filterJSONObject.put("uids", uids);
                filterJSONObject.put("operator", filter.getOpe());
                filterJSONObject.put("arguments", args);
            } catch (JSONException e) {
                Log.e(TAG, "[generateFilterJson] Failed to build request", e);
            }
        }
        return filterJSONObject.toString();
    }

    @Override
    protected void makeSuccess(Object result) {
        // The base handling runs first. The result is then cast to JSONObject, so anything else
        // throws ClassCastException.
        super.makeSuccess(result);
        MobytListVo mobyts = new MobytListVo("#" + actualFamId, (JSONObject) result);
        if (delegate != null) {
            delegate.receiveResult(MOBYT_METHOD, mobyts);
        }
    }

    @Override
    protected void makeError(RequestTaskErrorType type, int statusCode) {
        // Every error is forwarded under MOBYT_METHOD so the delegate can tell which request
        // failed.
        super.makeError(type, statusCode);
        if (delegate != null) {
            delegate.receiveError(MOBYT_METHOD, type, statusCode);
        }
    }
}
