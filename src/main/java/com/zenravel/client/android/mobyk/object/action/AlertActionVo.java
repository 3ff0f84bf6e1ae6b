/*
 * Alert action that, on top of the base action, resolves optional OK and cancel label paths into
 * label strings before it runs. preExecuteAction resolves the base paths first, then the two
 * labels through the same accessor, so the label getters return null until then or when a path is
 * absent.
 */
package com.zenravel.client.android.mobyk.object.action;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertActionVo  extends ActionVo {

	private String okLabelValue;
	private String cancelLabelValue;
	private ContentPathVo okLabelPath;
	private ContentPathVo cancelLabelPath;
	
	public AlertActionVo(JSONObject jsonObject) throws MobyKException {
		super(jsonObject);
		
		try {
			// Both label paths are optional; isNull covers a missing key as well as a JSON null.
			if ( ! jsonObject.isNull("okLabelPath") ) {
				okLabelPath  =  new ContentPathVo( jsonObject.getJSONObject("okLabelPath") );
			}
			
			if ( ! jsonObject.isNull("cancelLabelPath") ) {
				cancelLabelPath  =  new ContentPathVo( jsonObject.getJSONObject("cancelLabelPath") );
			}
			
			
		} catch (JSONException e) {
			throw new MobyKException(e.getMessage(), e);
		}
	}
	
	/**
	 * Reports itself as a non-final instruction, unlike the base action, which returns true.
	 */
	@Override
	public boolean isFinalInstruction() {
		return false;
	}
	
	public void preExecuteAction (IMobyContext context, IContentAccessor contentAccessor) {
		super.preExecuteAction(context, contentAccessor);
		
		PathParser parser = new PathParser(contentAccessor);
		
		if (okLabelPath != null) {
			okLabelValue = parser.parseStringContentPath(okLabelPath);
		}
		
		if (cancelLabelPath != null) {
			cancelLabelValue = parser.parseStringContentPath(cancelLabelPath);
		}
	}
	
	public String getOkLabelValue() {
		return okLabelValue;
	}

	public void setOkLabelValue(String okLabelValue) {
		this.okLabelValue = okLabelValue;
	}

	public String getCancelLabelValue() {
		return cancelLabelValue;
	}

	public void setCancelLabelValue(String cancelLabelValue) {
		this.cancelLabelValue = cancelLabelValue;
	}
}
