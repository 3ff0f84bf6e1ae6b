/*
 * Lets plugin code read and write variables held in the different scopes of the app's context. A
 * VariableDefinitionVo is looked up by name or path through the ContextProxy registered with
 * CustomContextApiFacade, and it carries a scope type. getContextContainer maps that scope to the
 * container holding its values. Reads, writes and clears then act on that container, either
 * directly or through ContextHelper. Entity values that are read back are wrapped in entity
 * accessors before being returned, and the owning context is held weakly.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.context.PersistentContext;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.model.ObjectTypeEnum;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.context.utils.ContextHelper;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ContextAccessorFacade implements IContextContentAccessor {
	/**
	 * Weak, so this facade does not keep the screen context alive; once that context is collected,
	 * cell, module and persistent scopes resolve to nothing.
	 */
	private WeakReference<IMobyContext> mobyKContextWeakReference;
	private IContextContainer scriptContainer;

	public ContextAccessorFacade(IMobyContext context,IContextContainer scriptContainer){
		mobyKContextWeakReference = new WeakReference<IMobyContext>(context);
		this.scriptContainer = scriptContainer;
	}

	/**
	 * Looks the proxy up by its class name on every call rather than keeping a reference to it.
	 */
	protected ContextProxy getProxy() {
		return (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
	}

	protected IMobyContext getContext(){
		return ((mobyKContextWeakReference != null)?mobyKContextWeakReference.get():null);
	}

	@Override
	public VariableDefinitionVo getVariableDefinitionByPath(String path) {
		return this.getProxy().getVariableDefinitionByPath(path);
	}

	@Override
	public VariableDefinitionVo getVariableDefinitionByName(String variableName) {
		return this.getProxy().getVariableDefinitionByName(variableName);
	}

	/**
	 * Returns null when the scope cannot be served, e.g. a MODULE variable while the context is
	 * not an IMobyActivity; callers then get null on a read or false on a put.
	 */
	private IContextContainer getContextContainer(VariableDefinitionVo variable){

		//On récupère le bon container dans le contexte
		switch (variable.getScopeType()){
			case CELL:
				if (this.getContext() instanceof  IMobyActivity){
					return ((IMobyActivity) this.getContext()).getActualCellContext();
				}
				break;
			case MODULE:
				if (this.getContext() instanceof  IMobyActivity){
					return ((IMobyActivity)this.getContext()).getBodyContext();
				}
				break;
			case SCRIPT:
				return scriptContainer;
			case PERSISTENT:
				IMobyContext mobyContext = this.getContext();
				if (this.getProxy() != null && mobyContext != null){
					// A new PersistentContext is built over the Android Context on each lookup, so
					// no persistent container is kept here.
					return new PersistentContext(mobyContext.getContext());
				}
				break;
			case APPLICATION:
				if (this.getProxy() != null){
					return this.getProxy().getApplicationContext();
				}
				break;
			default:
				break;
		}

		return null;
	}
	@Override
	public Object getValueInVariable(VariableDefinitionVo variable) {
		if (variable != null){

			IContextContainer contextContainer = this.getContextContainer(variable);
			if (contextContainer != null) {
				Object valueInVariable = contextContainer.getValueInVariable(variable);
				// A multiple entity is expected to be a Map and becomes a
				// MapEntitiesContentAccessorFacade, while a single one must be a MobytVo and
				// becomes an EntityContentAccessorFacade. Null values and values of other types
				// are returned unwrapped.
				if (variable.getDefinition().getType() == ObjectTypeEnum.ENTITY && valueInVariable != null){
					if (variable.getDefinition().isMultiple()){
						return new MapEntitiesContentAccessorFacade((Map) valueInVariable);
					}else{
						EntityContentAccessorFacade result =  new EntityContentAccessorFacade((MobytVo) valueInVariable);
						valueInVariable = result;
					}
				}
				//On retourne la valeur
				return valueInVariable;
			}
		}
		return null;
	}

	@Override
	public boolean putValueInVariable(Object value, VariableDefinitionVo varDef) {
		// Returns false when the definition is null or its scope has no container; otherwise it
		// returns the container's own result.
		if (varDef != null){

			IContextContainer contextContainer = this.getContextContainer(varDef);
			if (contextContainer != null) {
				return contextContainer.putValueInVariable(value, varDef);
			}
		}
		return false;
	}

	@Override
	public void clearValueInVariable(VariableDefinitionVo varDef) {
		if (varDef != null) {

			IContextContainer contextContainer = this.getContextContainer(varDef);
			if (contextContainer != null) {
				contextContainer.clearValueInVariable(varDef);
			}
		}
	}

	@Override
	public boolean putValueByName(String value, String variableName) {
		// A name with no definition gives a null varDef, which putValueInVariable turns into
		// false.
		VariableDefinitionVo varDef = this.getVariableDefinitionByName(variableName);
		return this.putValueInVariable(value, varDef);
	}

	/**
	 * Resolves the definition from its path, then follows the same steps as putValueInVariable.
	 */
	@Override
	public boolean putValueByPath(Object value, String path) {
		VariableDefinitionVo varDef = this.getVariableDefinitionByPath(path);
		if (varDef != null) {
			IContextContainer contextContainer = this.getContextContainer(varDef);
			if (contextContainer != null) {
				return contextContainer.putValueInVariable(value, varDef);
			}
		}
		return false;
	}

	@Override
	public boolean putItem(Object value, VariableDefinitionVo varDef) {
		// The container is resolved here and may be null; ContextHelper receives it as it is.
		return ContextHelper.putItem(value, this.getContextContainer(varDef), varDef);
	}

	@Override
	public void clearItem(Object value, VariableDefinitionVo varDef) {
		 ContextHelper.clearItem(value, this.getContextContainer(varDef), varDef);
	}

	@Override
	public void setScriptContainer(IContextContainer scriptContext) {
		// Only SCRIPT-scoped variables see the new container; the other scopes are unaffected.
		scriptContainer = scriptContext;
	}

	@Override
	public Object getData() {
		return null;
	}
}
