/*
 * Turns collected form items into a map of Drupal field names to values and sends it as a profile
 * update for the session's user, in the background. updateUser stores the session and items, then
 * execute passes the config, whose mapping family links each item's field id to a Drupal field
 * name. The updated DrupalUser or an error goes to the delegate under "mur/client/updateProfile",
 * with the error type picked from the status code.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth.drupal;

import android.os.AsyncTask;
import android.util.Log;

import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;
import com.zenravel.client.android.mobyk.object.action.collect.CollectMappingItemVo;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.connector.model.mapping.MappingField;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.service.DrupalUserService;
import com.zenravel.plugin.drupal.service.impl.DrupalUserServiceImpl;
import com.zenravel.plugin.drupal.vo.DrupalSession;
import com.zenravel.plugin.drupal.vo.DrupalUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrupalUpdateProfileRequestTask extends AsyncTask<DrupalConfigVo, Void, DrupalUser> {
    private static final String TAG = "DrupalUpdateProfileTask";

    public RequestTaskDelegate delegate;
    /**
     * Nonzero only after an AuthentificationException.
     */
    protected int statusCode;

    private DrupalSession session;
    private List<CollectMappingItemVo> items;

    @Override
    protected DrupalUser doInBackground(DrupalConfigVo... data) {
        DrupalConfigVo config = data[0];

        DrupalUserService service = new DrupalUserServiceImpl(config);

        try {
            HashMap<String, Object> collectedFields = new HashMap<String, Object>();
            // Items are processed in list order, so a later item that resolves to the same key
            // overwrites an earlier one.
            for(CollectMappingItemVo item : items) {
                int fieldId = item.getFieldId();

                // Resolve the Drupal field name from the mapping value ("<entity>/<field>")
                String fieldName = null;
                // The scan does not stop at the first match; if several fields share the fid, the
                // last one that has values decides the name.
                for(MappingField f : config.getMappingFamily().getFields()) {
                    if(f.getFid().intValue() == fieldId) {

                        if(f.getValues().size()>0)
                        {
                            fieldName = f.getValues().get(0).getName();
                            String entity = config.getMappingFamily().getEntity();
                            if(fieldName.startsWith(entity))
                                fieldName = fieldName.substring(entity.length());
                            // Example: with entity "user" and value name "user/field_phone",
                            // stripping the entity gives "/field_phone". Splitting that gives ""
                            // and "field_phone", so the name is "field_phone". A name with no
                            // slash resolves to null, and the item is then skipped unless its
                            // value is a Map.
                            String[] forms = fieldName.split("/");
                            if(forms.length>1)
                                fieldName = forms[1];
                            else
                                fieldName = null;
                        }
                    }
                }

                if(fieldName != null) {

                    if(item.elementValueType == AbstractFormSubmitVo.FormActionElementValueType.TYPE_REFERENTIEL) {
                        // Reference values are sent as a list under "name[]", built from the
                        // item's string array; a missing array sends an empty list.
                        fieldName = fieldName + "[]";
                        ArrayList< String > values = new ArrayList<String>();

                        if(item.values != null) {
                            for (int i = 0; i < item.values.length(); i++) {
                                values.add(item.values.getString(i));
                            }
                        }

                        collectedFields.put(fieldName, values);
                    }
                    else if(item.elementValueType == AbstractFormSubmitVo.FormActionElementValueType.TYPE_MEDIA) {
                        // Media values are keyed "name[fid]"; a null value adds no entry.
                        fieldName = fieldName + "[fid]";
                        ArrayList< Object > values = new ArrayList< Object >();

                        if(item.value != null) {
                            values.add(item.value);
                            collectedFields.put(fieldName, item.value);
                        }
                    }
                    else {
                        if(item.value != null)
                            collectedFields.put(fieldName, item.value);
                    }
                }
                else if(item.value != null && item.value instanceof Map) {
                    // With no resolved name, a Map value is merged key by key into the request,
                    // with each key cast to String.
                    for(Object key : ((Map)item.value).keySet()) {
                        collectedFields.put((String)key, ((Map)item.value).get(key));
                    }
                }
            }

            // The update targets the session's own user uid.
            return service.userUpdateProfil(session, session.getUserUid(), collectedFields);
        } catch (AuthentificationException e) {
            statusCode = e.getCode();
            Log.e(TAG, "[doInBackground] Failed to update profile, code: " + e.getCode() + ", session: " + session, e);
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground] Failed to update profile, session: " + session, e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(DrupalUser result) {
        super.onPostExecute(result);

        if (delegate != null) {
            if (result != null) {
                delegate.receiveResult("mur/client/updateProfile", result);
            } else {
                // Example: a 403 authentication failure reports CONNEXION_ERROR with 403, while
                // any other exception leaves 0 and reports INTERNAL_ERROR.
                RequestTask.RequestTaskErrorType errorType = statusCode >= 300 ? RequestTask.RequestTaskErrorType.CONNEXION_ERROR : RequestTask.RequestTaskErrorType.INTERNAL_ERROR;
                delegate.receiveError("mur/client/updateProfile", errorType, statusCode);
            }
        }
    }

    public void updateUser(DrupalSession session, List<CollectMappingItemVo> items, DrupalConfigVo config) {
        this.session = session;
        this.items = items;

        execute(config);
    }
}
