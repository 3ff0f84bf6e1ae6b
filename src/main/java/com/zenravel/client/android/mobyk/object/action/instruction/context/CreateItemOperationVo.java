/*
 * Builds a new entity record from a list of mappings. Each mapping resolves a value through the
 * PathParser and stores it under its key with EntityBuilder, and the resulting JSON is wrapped in
 * a MobytVo. One mapping key may be marked as the uid path, so its value goes through the
 * builder's addUid step. UpdateItemOperationVo reuses the same fields and loop.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.context;

import android.util.Log;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.services.mobyts.EntityBuilder;
import com.zenravel.plugin.context.ContextOperationType;
import com.zenravel.plugin.path.parser.PathParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateItemOperationVo implements IContextOperation {
	private static final String TAG = "CreateItemOperationVo";

	protected final ContextOperationType mOperationType;

	protected final String mUidPath;
	protected final List<EntityMappingFieldVo> mMappings;
	
	/**
	 * "operation" and "mappings" are required; uidPath stays null without "uidPath", and then no
	 * mapping is treated as the uid.
	 */
	public CreateItemOperationVo(JSONObject json) throws JSONException{
		mOperationType = ContextOperationType.getObjectType(json.getString("operation"));
		
		if(json.has("uidPath")){
			mUidPath = json.getString("uidPath");
		} else {
			mUidPath = null;
		}
		
		mMappings = EntityMappingFieldVo.generateEntityMapping(json.getJSONArray("mappings"));
	}
	
	@Override
	public ContextOperationType getOperationType() {
		return mOperationType;
	}

	/**
	 * Maps in list order. A mapping whose key equals uidPath stores the value returned by addUid.
	 * Entries with a null key or a null value are skipped. A JSONException is logged and null is
	 * returned.
	 */
	@Override
	public Object getValue(PathParser parser) {
		MobytVo vo = null;
		try {
			EntityBuilder mobytBuilder = new EntityBuilder();
			for(EntityMappingFieldVo mappingField : mMappings){
				String value = parser.parseStringContentPath(mappingField.getValuePath());
				
				if(mappingField.getKeyPath().equals(mUidPath)){
					value = mobytBuilder.addUid(value);
				}
				
				if(mappingField.getKeyPath()!= null && value != null){
					mobytBuilder.addField(mappingField.getKeyPath(), value);
				}				
			}
			
			vo = new MobytVo(mobytBuilder.generateJson());
			
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return vo;
	}

}
