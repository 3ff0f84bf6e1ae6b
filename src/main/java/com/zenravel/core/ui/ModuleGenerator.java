/*
 * Builds an activity's header, body and footer modules. For each one it asks the activity's
 * resources resolver for the module's value object, then turns it into a view through the shared
 * ComponentFactory. Every getter is asynchronous: results and errors reach the caller only through
 * the listener, and a null listener is tolerated. Resolver failures are wrapped in a
 * MobyKException that keeps the original throwable as its cause. The footer path also checks the
 * protocol version and copies the languages and base screen size into static fields.
 */
package com.zenravel.core.ui;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.activity.IResourcesResolver;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.exception.BadProtocolException;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.object.modules.BodyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.FooterModuleVo;
import com.zenravel.client.android.mobyk.object.modules.HeaderModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.services.generator.connect.IModuleFactory;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.client.android.mobyk.utils.TranslateUtils;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.FooterModuleView;
import com.zenravel.client.android.mobyk.view.module.HeaderModuleView;

public class ModuleGenerator implements IModuleFactory
{
	@Override
	public void getFooterModule(final IMobyActivity context, final ModuleListener listener) 
	{
		context.getResourcesResolver().getFooterModuleVo(context, new IResourcesResolver.ResourcesResolverCallback<ModuleVo>() 
		{
			@Override
			public void onSuccess(ModuleVo module) 
			{
				FooterModuleVo footerVo = ((FooterModuleVo)module);
				
				try
				{
					// The app's protocol code must equal the footer's exactly. With an app code of
					// 3 and a footer code of 4, no static field is updated and the listener
					// receives a BadProtocolException instead of a view.
					if(PropertiesUtil.getProtocoleVersionCode(context.getContext()) == footerVo.getProtocolVersionCode())
					{
						// Mise à jour des variables lié à la traduction
						TranslateUtils.LANGS = footerVo.getLangs();
						TranslateUtils.APP_DEFAULT_LANG = footerVo.getDefaultLang();
						
						// Gestion des tailles d'écran
						
						if(footerVo.getScreenSize()!=null)
						{
							// Screen size is optional in the footer. When it is present, the casts
							// drop any fractional part; when it is absent, the previous base size
							// stays.
							MobyKActivity.BASE_SCREEN_WIDTH = (int)footerVo.getScreenSize().getWidth();
							MobyKActivity.BASE_SCREEN_HEIGHT = (int)footerVo.getScreenSize().getHeight();
						}
						
						// Création de la vue
						FooterModuleView footerView = ComponentFactory.getInstance().getFooterView(context, footerVo);

						if(listener!=null) listener.receiveModule(footerView);
					}
					else
					{
						// Thrown only to be caught just below, so a version mismatch reaches the
						// caller through receiveError like a resolver failure.
						throw new BadProtocolException(PropertiesUtil.getProtocoleVersionCode(context.getContext()), footerVo.getProtocolVersionCode()   , "Cette application fonctionne avec le protocole " + footerVo.getProtocolVersionCode()  +". Cette version de mobyviewer n'est compatible qu'avec le protocole " + PropertiesUtil.getProtocoleVersionCode(context.getContext()));
					}
				}
				catch(BadProtocolException error)
				{
					if(listener!=null) listener.receiveError(error);
				}
			}
			
			@Override
			public void onFailed(Throwable error) 
			{
				if(listener!=null) listener.receiveError(new MobyKException(error.getMessage(),error));
			}
		});
	}

	/**
	 * Unlike the other getters, this passes the raw value object to the listener without building
	 * a view or casting it.
	 */
	@Override
	public void getBodyModuleVo(IMobyActivity context, String uid, final IModuleFactory.ModuleVoListener listener) 
	{
		context.getResourcesResolver().getBodyModuleVo(context, uid, new IResourcesResolver.ResourcesResolverCallback<ModuleVo>()
		{
			
			@Override
			public void onSuccess(ModuleVo object) 
			{
				if(listener!=null) listener.receiveModule(object);
			}
			
			@Override
			public void onFailed(Throwable error) 
			{
				if(listener!=null) listener.receiveError(new MobyKException(error.getMessage(),error));
			}
		});
	}


	@Override
	public void getHeaderModule(final IMobyActivity context, String uid, final ModuleListener listener) 
	{
		context.getResourcesResolver().getHeaderModuleVo(context, uid, new IResourcesResolver.ResourcesResolverCallback<ModuleVo>()
		{
			@Override
			public void onSuccess(ModuleVo object) 
			{
				// The cast expects the resolver to return a HeaderModuleVo for header requests.
				// The view is built even when no listener is given.
				HeaderModuleView headerModuleView = ComponentFactory.getInstance().getHeaderView(context, (HeaderModuleVo)object);
				
				if(listener != null)
				{
					listener.receiveModule(headerModuleView);
				}
			}
			
			@Override
			public void onFailed(Throwable error) 
			{
				if(listener!=null) listener.receiveError(new MobyKException(error.getMessage(),error));
			}
		});
	}

	@Override
	public void getBodyModule(final IMobyActivity context, String uid, final ModuleListener listener) 
	{
		context.getResourcesResolver().getBodyModuleVo(context, uid, new IResourcesResolver.ResourcesResolverCallback<ModuleVo>() 
		{
			@Override
			public void onSuccess(ModuleVo module) 
			{
				BodyModuleView bodyModuleView = ComponentFactory.getInstance().getBodyView(context, module);
				
				if(listener != null)
				{
					listener.receiveModule(bodyModuleView);
				}
			}
			
			@Override
			public void onFailed(Throwable error) {
				if(listener!=null) listener.receiveError(new MobyKException(error.getMessage(),error));
				
			}
		});
	}

	/**
	 * The only synchronous method: it builds the body view immediately from a value object the
	 * caller already holds.
	 */
	@Override
	public BodyModuleView buildBodyModule(final IMobyActivity context,
			BodyModuleVo bodyVo) {
		return ComponentFactory.getInstance().getBodyView(context, bodyVo);
	}

	

}
