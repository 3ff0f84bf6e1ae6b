/*
 * Draws the top bar, whose elements sit directly in this view, and adapts it to the current body
 * module. draw hides the elements tagged $BACK and $REFRESH. updateWithBody then shows the back
 * element according to its flag, shows the refresh element only when the body module has an
 * entity, and fills the label with uid title from the body's header content path. Each
 * updateWithBody ends with headerIsReady, which publishes an ON_PRELOAD_VIEW event carrying the
 * current body and, if one exists, the previous body.
 */
package com.zenravel.client.android.mobyk.view.module;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.modules.HeaderModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.module.header.IHeaderModule;
import com.zenravel.plugin.path.parser.PathParser;

import java.util.HashMap;
import java.util.Map;

public class HeaderModuleView extends ModuleView implements IHeaderModule{


	private static final String TAG = "HeaderView";
	
	public HeaderModuleView(Context context){
		super(context);
		throw new UnsupportedOperationException();
	}
	
	public HeaderModuleView(IMobyActivity mobyContext, HeaderModuleVo header){
		super(mobyContext, header);
	}
	
	public HeaderModuleVo getHeaderModule(){
		
		return (HeaderModuleVo) getModule();
	}
	
	@Override
	public RelativeLayout getElementContainer(){
		return this;
	}
	
	@Override
	public RelativeLayout getBackgroundContainer(){
		return this;
	}
	
	@Override
	public boolean draw(){
		
		boolean ret=super.draw();
		if(ret)
		{
			updateMedias(null,getElementContainer());

			if (getHeaderModule().getElements() != null){
				for(ElementVo element: getHeaderModule().getElements()){
					
					
					//Default case of back button
				    ElementViewInterface eltv = (ElementViewInterface)getElementContainer().findViewWithTag(element.getUid());
					// Back and refresh stay hidden until updateWithBody sets their visibility for
					// a body.
					if(eltv.containTag("$BACK")){
						View v =findViewWithTag(element.getUid());
						if(v!=null)
							v.setVisibility(GONE);
					}
					if(eltv.containTag("$REFRESH")){
						View v =findViewWithTag(element.getUid());
						v.setVisibility(GONE);
					
					}
					
					
				}
			}
		}
		
		return ret;

	}

	@Override
	public void updateViewWithMobyts(MobytListVo mobyts) {
		
		
	}

	@Override
	public void refreshDisplay() {
		
	}
	
	
	
	public void updateWithBody(ModuleVo module, boolean backButton){
		
		if (getHeaderModule().getElements() != null){
			for(ElementVo element: getHeaderModule().getElements()){
				
				//Default case of back button
			    ElementViewInterface eltv = (ElementViewInterface)getElementContainer().findViewWithTag(element.getUid());
				if(eltv.containTag("$BACK")){
					View v =findViewWithTag(element.getUid());
					if(v!=null)
					   if(backButton){
						   v.setVisibility(VISIBLE);
					   } else {
					       v.setVisibility(GONE);
					   }
				}
				if(eltv.containTag("$REFRESH")){
					View v =findViewWithTag(element.getUid());
					if(module.getEntity()!=null)
					      v.setVisibility(View.VISIBLE);
					else
						v.setVisibility(View.GONE);
				
				}
				//If body module contain an header title, get it
				if(element.getType() == ElementType.LABEL && element.getUid().equals("title")){
					if(module.hasTitleHeader()){
						PathParser parser = new PathParser(getMobyContext().getContentAccessor());
						// The body module's locales are set on the accessor before the header
						// content path is resolved.
						parser.getContentAccessor().setLocales(module.getLocales());
						eltv.setDefaultContent(parser.parseStringContentPath(module.getHeaderContentPath()));
					}
					else{
				        eltv.setDefaultContent("");
					}
				}
			}
		}
		// Runs on every update, so ON_PRELOAD_VIEW is published each time the header adapts to a
		// body.
		headerIsReady();
	}
	
	public void updateBackButton(boolean backButton){
		
		if (getHeaderModule().getElements() != null){
			for(ElementVo element: getHeaderModule().getElements()){
				
				//Default case of back button
				if(element.getTags().contains("BACK")){
					View v =findViewWithTag(element.getUid());
					if(v!=null)
						if(backButton){
							v.setVisibility(View.VISIBLE);
						} else {
							v.setVisibility(View.GONE);
						}
				}

			}
		}
	}
	
	public void headerIsReady(){
		
		ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_PRELOAD_VIEW, this);
		
		Map<String, Object> paramEvent = new HashMap<String, Object>();
		// previous_body is added only when a previous body exists, so listeners must handle its
		// absence.
		paramEvent.put("current_body", getRootActivity().getBodyModule());
		if(getRootActivity().getPreviousBody()!=null)
		   paramEvent.put("previous_body", getRootActivity().getPreviousBody());
		
		publish(event, paramEvent);

	}


	@Override
	public void receiveContextUpdatedNotification(String varKey){

		if(getElementContainer()!=null)
			updateContextContentOfView(getElementContainer());
	}
}
