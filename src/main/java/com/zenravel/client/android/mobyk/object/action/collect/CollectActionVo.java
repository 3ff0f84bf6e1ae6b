/*
 * Builds a form-submit action from JSON, reading a family id, a first-step flag and a post-action
 * kind on top of what the parent constructor reads. JSON errors from either step surface as
 * MobyKException, and clone copies the two fields read here onto the copy made by the parent.
 */
package com.zenravel.client.android.mobyk.object.action.collect;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectActionVo extends AbstractFormSubmitVo {
    public static enum PostActionType {
        SUBMIT, NEXT;
    }

    int famId;
    private boolean isFirst;


    public CollectActionVo(JSONObject json) throws MobyKException {
        super(json);
        try {
            this.famId = json.getInt("famId");

            this.isFirst = json.getBoolean("isFirst");

            // An exact, case-sensitive "NEXT" selects NEXT, and any other string (for example
            // "next" or "SUBMIT") falls back to SUBMIT; a missing key throws instead.
            if (json.getString("postActionType").equals("NEXT")) {
                this.collectActionType = PostActionType.NEXT;
            } else {
                this.collectActionType = PostActionType.SUBMIT;
            }
        } catch (JSONException e) {
            // A missing or mistyped famId, isFirst or postActionType key ends up here.
            throw new MobyKException(e.getMessage(), e);
        }

    }

    public int getFamId() {
        return famId;
    }

    public boolean isFirst() {
        return this.isFirst;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CollectActionVo action = (CollectActionVo) super.clone();

        if (action != null) {
            action.famId = this.famId;
            action.isFirst = this.isFirst;
        }

        return action;
    }

}
