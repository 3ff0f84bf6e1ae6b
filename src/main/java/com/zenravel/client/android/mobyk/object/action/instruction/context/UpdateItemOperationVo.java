/*
 * Runs the same mapping rules as CreateItemOperationVo, but hands back the filled EntityBuilder
 * instead of a finished record.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.context;

import com.zenravel.client.android.mobyk.services.mobyts.EntityBuilder;
import com.zenravel.plugin.path.parser.PathParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateItemOperationVo extends CreateItemOperationVo {
	private static final String TAG = "UpdateItemOperationVo";

	public UpdateItemOperationVo(JSONObject json) throws JSONException {
		super(json);
	}

	/**
	 * Follows the parent's uid and skip rules, but returns the EntityBuilder itself without
	 * calling generateJson, so no JSONException is caught here.
	 */
	@Override
	public Object getValue(PathParser parser) {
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
		
		return mobytBuilder;
	}

}
