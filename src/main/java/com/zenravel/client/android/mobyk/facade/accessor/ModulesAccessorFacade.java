/*
 * Gives plugins accessors for a MobyKActivity's header, footer and body, plus the body's custom
 * bar and empty-result modules. Each call builds a new ModuleAccessorFacade from the activity's
 * current modules and pairs the module with the layout its elements are searched in. When a
 * selected container is set, it replaces the body's own layout for body lookups. The activity is
 * held weakly, so callers need it alive, because every getter dereferences getContext() directly.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.plugin.context.accessor.IModuleContentAccessor;
import com.zenravel.plugin.context.accessor.IModulesContentAccessor;

import java.lang.ref.WeakReference;

public class ModulesAccessorFacade implements IModulesContentAccessor{
	private WeakReference<MobyKActivity> refContext;
	/**
	 * Shared by getBody and getCellSelected; it stays in place until setSelectedContainer replaces
	 * or clears it.
	 */
	protected RelativeLayout selectedContainer;

	public ModulesAccessorFacade(MobyKActivity context){
		refContext = new WeakReference<MobyKActivity>(context);
	}

	public MobyKActivity getContext(){
		return ((refContext.get() != null) ? refContext.get() : null);
	}

	@Override
	public IModuleContentAccessor getHeader() {
		// Header and footer always yield a facade, while the body-based getters below return null
		// when their module is missing.
		ModuleAccessorFacade accessorFacade = new ModuleAccessorFacade();
		accessorFacade.setModule(getContext().getHeaderModule());
		accessorFacade.setContainer(getContext().getHeaderModule().getElementContainer());
		return accessorFacade;
	}

	@Override
	public IModuleContentAccessor getFooter() {
		ModuleAccessorFacade accessorFacade = new ModuleAccessorFacade();
		accessorFacade.setModule(getContext().getFooterModule());
		accessorFacade.setContainer(getContext().getFooterModule().getElementContainer());
		return accessorFacade;
	}

	@Override
	public IModuleContentAccessor getCustomBar() {
		ModuleAccessorFacade accessorFacade = null;
		// Needs both a body module and its custom bar; if either is missing, the result is null.
		if (getContext().getBodyModule() != null &&
				getContext().getBodyModule().getCustomBar() != null){

			accessorFacade = new ModuleAccessorFacade();
			accessorFacade.setModule(getContext().getBodyModule().getCustomBar());
			accessorFacade.setContainer(getContext().getBodyModule().getCustomBar().getElementContainer());

		}
		return accessorFacade;
	}

	@Override
	public IModuleContentAccessor getNoResult() {

		ModuleAccessorFacade accessorFacade = null;
		if (getContext().getBodyModule() != null &&
				getContext().getBodyModule().getEmpty() != null){

			accessorFacade = new ModuleAccessorFacade();
			accessorFacade.setModule(getContext().getBodyModule().getEmpty());
			accessorFacade.setContainer(getContext().getBodyModule().getEmpty().getElementContainer());

		}
		return accessorFacade;
	}

	@Override
	public IModuleContentAccessor getBody() {
		ModuleAccessorFacade accessorFacade = null;
		if (getContext().getBodyModule() != null){

			accessorFacade = new ModuleAccessorFacade();
			accessorFacade.setModule(getContext().getBodyModule());
			// E.g. after setSelectedContainer(cellLayout), getElement searches only cellLayout
			// instead of the whole body.
			if (selectedContainer != null){
				accessorFacade.setContainer(selectedContainer);
			}else{
				accessorFacade.setContainer(getContext().getBodyModule().getElementContainer());
			}
		}
		return accessorFacade;
	}

	@Override
	public IModuleContentAccessor getCellSelected() {
		// Returns the same facade as getBody, so it sees any selected container.
		return getBody();
	}

	@Override
	public Object getData() {
		return null;
	}

	public RelativeLayout getSelectedContainer() {
		return selectedContainer;
	}

	public void setSelectedContainer(RelativeLayout selectedContainer) {
		this.selectedContainer = selectedContainer;
	}
}
