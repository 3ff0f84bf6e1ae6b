/*
 * Parses one action from its JSON description into an instruction that can be run, subscribed to
 * events and cloned. The constructor reads the required "@attributes" block for the uid and
 * instruction key, then optional locales, label, triggers, content paths and request, and finally
 * the extra keys of a few instruction types, wrapping every JSONException in a MobyKException.
 * preExecuteAction resolves the stored content paths into the link, media, title and comment value
 * fields and prepares the request, so those getters return null until it has run. Subclasses
 * extend both the constructor and preExecuteAction and call these versions first.
 */
package com.zenravel.client.android.mobyk.object.action;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.enums.ActionType;
import com.zenravel.client.android.mobyk.enums.ArgumentType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.AnimationVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.event.ISubscriber;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.action.instruction.IInstruction;
import com.zenravel.client.android.mobyk.object.action.instruction.InstructionTypeEnum;
import com.zenravel.client.android.mobyk.object.mobyt.RequestVo;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionVo implements Cloneable, IActionVo, IInstruction, ISubscriber {

	private String label ;
	protected String uid;

	protected String customClass;
	protected String mInstructionType;

	private JSONObject locales;

	/**
	 * Null when the JSON has no "triggers" object; otherwise maps each event key except the NONE
	 * one to its macro script list.
	 */
	private Map <String, List <MacroScriptVo> > triggers;


	@Deprecated
	protected ActionType type;
	protected ContentPathVo linkPath;
	protected ContentPathVo commentPath;
	protected ContentPathVo mediaPath;
	protected ContentPathVo titlePath;

	protected int selectFooterItem;

	/**
	 * Public and not set here; clone carries it across.
	 */
	public String originElementUid;

	protected RequestVo request;

	private String mEvent;

	protected int format;

	protected boolean clearHistory = false;
	/**
	 * These defaults hold for every type; only the route-making types read "clearHistory" and
	 * "addHistory" to change them.
	 */
	protected boolean pushInHistory = true;

	/**
	 * Stays null unless a routed type's JSON has a "scope" key.
	 */
	protected ActionScopeType actionScopeType = null;

	public ActionVo() {
		// Nothing to do
	}

	public ActionVo(JSONObject jsonObject) throws MobyKException {

		try {
			// Both "@attributes" and its "uid" are required; a missing one throws and ends up as a
			// MobyKException.
			this.uid = jsonObject.getJSONObject("@attributes").getString("uid");
			if (!jsonObject.getJSONObject("@attributes").isNull("customClass")) {
				this.customClass = jsonObject.getJSONObject("@attributes").
									getString("customClass");
			}
			// The string "type" wins over the numeric "id"; in the legacy branch the deprecated
			// type is kept and its key becomes the instruction, so both forms give getInstruction
			// a key.
			if (jsonObject.getJSONObject("@attributes").has("type")) {
				mInstructionType = jsonObject.getJSONObject("@attributes").getString("type");
			} else { // legacy: numeric action id
				type =
				ActionType.getActionType(jsonObject.getJSONObject("@attributes")
				                         .getInt("id"));
				mInstructionType = type.getKey();
			}
			if( jsonObject.has("locales")) {
				locales = jsonObject.getJSONObject( "locales" );
			}
			if( jsonObject.has("label")) {
				label = jsonObject.getString( "label" );
			}

			if ( jsonObject.has("triggers") ) {
				triggers = new HashMap<String, List<MacroScriptVo>>();
				JSONObject myTriggers = jsonObject.getJSONObject("triggers");

				Iterator<String> keys = myTriggers.keys();
				while ( keys.hasNext() ) {
					String key = keys.next();

					// Keys equal to the NONE event value get no entry, so a trigger object holding
					// only that key leaves an empty map, not null.
					if (key.equals(EventTypeEnum.NONE.getValue())) {
						continue;
					}

					List <MacroScriptVo> trigger = MacroScriptVo.generateTriggetEventList(myTriggers.getJSONArray(key));
					triggers.put(key, trigger);
				}
			}

			// isNull is true for a missing key as well as for an explicit JSON null, so each path
			// is optional.
			if ( ! jsonObject.isNull("linkPath")) {
				linkPath  =  new ContentPathVo( jsonObject.getJSONObject("linkPath") );
			}
			if ( ! jsonObject.isNull("commentPath") ) {
				commentPath  =  new ContentPathVo( jsonObject.getJSONObject("commentPath") );
			}
			if ( ! jsonObject.isNull("mediaPath")) {
				mediaPath  =  new ContentPathVo( jsonObject.getJSONObject("mediaPath") );
			}
			if ( ! jsonObject.isNull("titlePath")) {
				titlePath  =  new ContentPathVo( jsonObject.getJSONObject("titlePath") );
			}

			if ( ! jsonObject.isNull("request")) {
				request = new RequestVo(jsonObject.getJSONObject("request"));
			}

			// Only these five instruction types read extra keys. "selectItem" and "event" are
			// required for their types.
			switch ( mInstructionType) {
				case "internal_selectFooterItem":
					selectFooterItem = jsonObject.getInt("selectItem");
					break;
				case "routing_dispatchEvent":

					mEvent = jsonObject.getString("event");
					break;
				case "internal_goToFooterItem":
				case "routing_linkView":
					makeGoToModuleAction(jsonObject);
					break;
				case "action_formSearch":
					searchAction(jsonObject);
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			throw new MobyKException(e.getMessage(), e);
		}
	}
	
    /**
     * Form search reads the same navigation keys as a view link.
     */
    private void searchAction(JSONObject jsonObject) throws JSONException{
        makeGoToModuleAction(jsonObject);

    }

    /**
     * Only routing_linkView, internal_goToFooterItem and action_formSearch reach here. Other
     * types keep null animations, a null viewUid and the default history flags.
     */
    private void makeGoToModuleAction(JSONObject jsonObject) throws JSONException{
            // A negative index is ignored: "footerIndex": -1 keeps the earlier value, which is 0
            // for a fresh action, while 2 sets it to 2.
            if ( ! jsonObject.isNull("footerIndex") ) {
                if (jsonObject.getInt("footerIndex") >= 0 ) {
                    selectFooterItem = jsonObject.getInt("footerIndex");
                }
            }
            // An explicit "viewUid" wins; otherwise each "modulesCondition" entry overwrites
            // viewUid in turn, so the last entry's modId is kept and an empty array leaves it
            // null.
            if ( ! jsonObject.isNull("viewUid")) {
                this.viewUid = jsonObject.getString("viewUid");
            } else if ( ! jsonObject.isNull("modulesCondition")) {
                for(int i = 0; i < jsonObject.getJSONArray("modulesCondition").length(); i++) {
                    //TODO write viewUid with new way
                    this.viewUid = jsonObject.getJSONArray("modulesCondition").getJSONObject(i).getJSONObject("moduleCondition").getString("modId");
                }
            }

            if ( jsonObject.has("clearHistory")) { //clear history
                this.clearHistory = jsonObject.getBoolean("clearHistory");
            }
            if ( jsonObject.has("addHistory")) { //push to history
                this.pushInHistory = jsonObject.getBoolean("addHistory");
            }
            if ( jsonObject.has("scope")) { //action scope
            	this.actionScopeType = ActionScopeType.getScopeType(jsonObject.getString("scope"));
            }
            // A missing key gives the default slide to the right, while an explicit null turns the
            // animation off; the back animation below follows the same rule with a left slide.
            if ( jsonObject.has("animationNext")) {
                if ( ! jsonObject.isNull("animationNext")) {
                    this.nextAnimation = new AnimationVo(jsonObject.getJSONObject("animationNext"));
                } else {
                    this.nextAnimation = new AnimationVo(AnimationVo.AnimationType.ANIMATION_NONE, null);
                }
            } else {
                this.nextAnimation = new AnimationVo(AnimationVo.AnimationType.ANIMATION_SLIDE, AnimationVo.AnimationDirection.ANIMATION_DIRECTION_RIGHT);
            }

            if ( jsonObject.has("animationBack") ) {
                if ( ! jsonObject.isNull("animationBack")) {
                    this.backAnimation = new AnimationVo(jsonObject.getJSONObject("animationBack"));
                } else {
                    this.backAnimation =  new AnimationVo(AnimationVo.AnimationType.ANIMATION_NONE, null);
                }

            } else {
                this.backAnimation =  new AnimationVo(AnimationVo.AnimationType.ANIMATION_SLIDE, AnimationVo.AnimationDirection.ANIMATION_DIRECTION_LEFT);
            }

    }




	/**
	 * Base actions report themselves as final; AlertActionVo overrides this to false.
	 */
	@Override
	public boolean isFinalInstruction() {
		return true;
	}

	@Override
	public InstructionTypeEnum getInstructionType() {
		return InstructionTypeEnum.ACTION;
	}

	@Override
	public String getInstruction() {
		return mInstructionType;
	}

	public void setInstruction(String instructionType) {
		mInstructionType = instructionType;
	}

	
	@Deprecated
	public ActionType getType() {
		return type;
	}

	/**
	 * Keeps the instruction key in step with the deprecated type, so getInstruction matches the
	 * new type.
	 */
	@Deprecated
	public void setType(ActionType type) {
		this.type = type;
		this.setInstruction( this.type.getKey() );
	}

	public boolean isClearHistory() {
		return clearHistory;
	}

	public void setClearHistory(boolean clearHistory) {
		this.clearHistory = clearHistory;
	}

	public int getSelectFooterItem() {
		return selectFooterItem;
	}

	public void setSelectFooterItem(int selectFooterItem) {
		this.selectFooterItem = selectFooterItem;
	}
	/**
	 * Set only by makeGoToModuleAction or setViewUid; null otherwise.
	 */
	protected String viewUid = null;
	public String getViewUid(){
		return this.viewUid;
	}

	public void setViewUid(String uid) {
		this.viewUid = uid;
	}


	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getFormat() {
		return format;
	}
	public String getEvent(){
		return mEvent;
	}

	/**
	 * Builds a fresh list on each call from every non-null path and then the request, in a fixed
	 * order; subclasses append to it.
	 */
	@Override
	public List<Integer> getWaitingMobytFieldsId() {
		List<Integer> ret = new ArrayList<Integer>();

		if (linkPath != null) {
			ret.addAll(linkPath.getWaitingFieldsId());
		}

		if (mediaPath != null) {
			ret.addAll(mediaPath.getWaitingFieldsId());
		}

		if (commentPath != null) {
			ret.addAll(commentPath.getWaitingFieldsId());
		}

		if (titlePath != null) {
			ret.addAll(titlePath.getWaitingFieldsId());
		}
		if(request !=null){
			ret.addAll(request.getWaitingMobytFieldsId());
		}

		return ret;
	}

	/**
	 * Filled by preExecuteAction from the matching paths; clone carries them across.
	 */
	protected String linkValue;
	protected String mediaValue;
	protected String titleValue;
	protected String commentValue;




	/**
	 * Must run before the value getters are read. Each non-null path is resolved to a string
	 * through a parser over the given accessor; a null path leaves its value as it was.
	 */
	public void preExecuteAction (IMobyContext context, IContentAccessor contentAccessor) {
		PathParser parser = new PathParser(contentAccessor);
		
		if (linkPath != null) {
			linkValue = parser.parseStringContentPath(linkPath);
		}
		
		if (mediaPath != null) {
			mediaValue = parser.parseStringContentPath(mediaPath);
		}

		if (titlePath != null) {
			titleValue = parser.parseStringContentPath(titlePath);
		}

		if (commentPath != null) {
			commentValue = parser.parseStringContentPath(commentPath);
		}

		if(getRequest()!=null){
			request.prepareRequest( contentAccessor ) ;
		}
	}

	public boolean isPushInHistory() {
		return pushInHistory;
	}

	public void setPushInHistory(boolean pushInHistory) {
		this.pushInHistory = pushInHistory;
	}

	protected AnimationVo nextAnimation;
	protected AnimationVo backAnimation;


	public AnimationVo getNextAnimation() {
		return nextAnimation;
	}

	public void setNextAnimation(AnimationVo nextAnimation) {
		this.nextAnimation = nextAnimation;
	}

	public AnimationVo getBackAnimation() {
		return backAnimation;
	}

	public void setBackAnimation(AnimationVo backAnimation) {
		this.backAnimation = backAnimation;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone already copies every field shallowly; the assignments below keep the same
		// references, and only the two animations get clones of their own, so paths, request,
		// triggers and locales stay shared with the original.
		ActionVo c = (ActionVo) super.clone();
		if (c != null) {
			c.type                      = this.type;
			c.mInstructionType          = this.mInstructionType;
			if (nextAnimation != null) {
				c.nextAnimation = (AnimationVo) this.nextAnimation.clone();
			}
			if (backAnimation != null) {
				c.backAnimation = (AnimationVo) this.backAnimation.clone();
			}
			c.originElementUid          = this.originElementUid;
			c.request                   = this.request;
			c.selectFooterItem          = this.selectFooterItem;
			c.format                    = this.format;
			c.uid                       = this.uid;
			c.pushInHistory             = this.pushInHistory;
			c.clearHistory              = this.clearHistory;
			c.actionScopeType 			= this.actionScopeType;
			c.linkPath                  = this.linkPath;
			c.commentPath               = this.commentPath;
			c.titlePath                 = this.titlePath;
			c.mediaPath                 = this.mediaPath;
			c.linkValue                 = this.linkValue;
			c.commentValue              = this.commentValue;
			c.titleValue                = this.titleValue;
			c.mediaValue                = this.mediaValue;
		}
		return c;
	}

	/**
	 * Returns an empty string unless the instruction is action_openWebsite and the type is URL;
	 * then it is the resolved link value, which is null before preExecuteAction.
	 */
	public String getTrackingLabel(ArgumentType type) {
		String ret = "";

		switch (this.getInstruction()) {
			case "action_openWebsite":
				if (ArgumentType.URL.compareTo(type) == 0) {
					ret = getLinkValue();
				}
				break;
		}

		return ret;
	}

	@Override
	public JSONObject getLocales() {
		return locales;
	}

	@Override
	public String getInstructionLabel() {
		return label;
	}

	public String getLinkValue() {
		return linkValue;
	}

	public String getMediaValue() {
		return mediaValue;
	}

	public String getTitleValue() {
		return titleValue;
	}

	public String getCommentValue() {
		return commentValue;
	}

	public void setLinkValue(String linkValue) {
		this.linkValue = linkValue;
	}

	public void setCommentValue(String commentValue) {
		this.commentValue = commentValue;
	}

	/**
	 * Events reach this action through its uid.
	 */
	@Override
	public String getSubscriberId() {
		return getUid();
	}

	public RequestVo getRequest() {
		return request;
	}

	public Map<String, List<MacroScriptVo>> getTriggers() {
		return triggers;
	}

	@Override
	public int getServiceType() {
		return 3;
	}

	@Override
	public String getCustomClass() {
		return customClass;
	}

	public ActionScopeType getActionScopeType() {
		return actionScopeType;
	}
}
