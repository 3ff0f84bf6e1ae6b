/*
 * Adapts an authenticated user profile, a MurUserVo, to the user accessor interface. Identity
 * getters and field-by-id lookups read the stored user and return null when it is null. Several
 * content-style getters always return null. The activity is held weakly and is only consulted for
 * the role, through its authentication service.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.plugin.context.accessor.IUserContentAccessor;

import java.lang.ref.WeakReference;

public class UserContentAccessorFacade implements IUserContentAccessor {

    private WeakReference<MobyKActivity> refContext;
    /**
     * May be null; each getter that reads it checks for null first.
     */
    protected MurUserVo user;

    public UserContentAccessorFacade(MobyKActivity context, MurUserVo user) {
        refContext = new WeakReference<MobyKActivity>(context);
        this.user = user;
    }

    /**
     * Returns null once the activity has been garbage-collected.
     */
    public MobyKActivity getContext() {
        MobyKActivity context = null;
        if (refContext.get() != null) {
            context = refContext.get();
        }
        return context;
    }

    @Override
    public Object getData() {
        return user;
    }

    @Override
    public String getUserUid() {
        return user != null ? user.getUserUid() :  null;
    }

    @Override
    public String getState() {
        return null;
    }

    @Override
    public Integer getUserRole() {
        // The role comes from the authentication service, not from the stored user. Null is
        // returned once the activity is gone.
        MobyKActivity context = getContext();
        return context != null ? context.getAuthenticateService().getRoleId() : null;
    }

    @Override
    public String getUid() {
        return user != null ? user.getUid() : null;
    }


    @Override
    public String getPublishDate() {
        return null;
    }

    @Override
    public String getUnPublishDate() {
        return null;
    }

    @Override
    public String getCreatedDate() {
        return null;
    }

    @Override
    public String getUpdatedDate() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getScore() {
        return null;
    }

    @Override
    public String getDistance() {
        return null;
    }

    @Override
    public String getLanguage() {
        return null;
    }

    @Override
    public String getUserLogin() {
        return user != null ? user.getLogin() : null;
    }

    @Override
    public String getUserEmail() {
        return user != null ? user.getEmail() : null;
    }

    @Override
    public Object getIndex() {
        return null;
    }

    @Override
    public Object getFieldByAlias(String alias) {
        return null;
    }

    @Override
    public Object getFieldById(int fid) {
        // The int field id is boxed to Integer before the profile lookup.
        return user != null ? user.getContentByFieldId(Integer.valueOf(fid)) : null;
    }

    public MurUserVo getUser() {
        return user;
    }
}
