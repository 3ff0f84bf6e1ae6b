/*
 * Builds module definitions from JSON files bundled under app/, for modules by id, the footer and
 * body modules. Each loader reads a file, hands the text to completeModule and reports the
 * ModuleVo to the listener, skipping the callback when the listener is null. completeModule parses
 * the JSON through the component factory and fills missing skin and icon paths from their skin
 * ids. Loading the footer first loads the context definition into ContextProxy, and completing a
 * footer also replaces the language settings held statically in TranslateUtils. Body modules
 * additionally pull their empty-result and sub-header modules from their own files.
 */
package com.zenravel.core.data.task.impl.local;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FooterNavElementVo;
import com.zenravel.client.android.mobyk.object.modules.BodyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.FooterModuleVo;
import com.zenravel.client.android.mobyk.object.modules.GalleryModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ListModuleVo;
import com.zenravel.client.android.mobyk.object.modules.MapModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.EmptyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.SubHeaderModuleVo;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.TranslateUtils;
import com.zenravel.core.data.task.ILoaderModuleTask;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalLoaderModuleTask  implements ILoaderModuleTask {



    /**
     * Maps a module id to its bundled file: id 42 gives app/modules/module_42.json; empty and
     * sub-header modules use the same pattern with their uids.
     */
    public String getModulePath(String modId) {
        return "app/modules/module_"+modId+".json";
    }

    private String getContexPath() {
        return "app/config/context.json";
    }

    public String getFooterPath() {
        return "app/modules/footer.json";
    }

    @Override
    public void loadModule (IMobyContext context, String modId, ILoaderModuleTask.ILoaderModuleTaskListener listener) {

        String moduleStr = ApplicationUtils.getContentOfFile(context.getContext(), getModulePath(modId));
        try {
            ModuleVo moduleVo = completeModule (context,moduleStr);
            // A null listener is allowed: the module is still parsed, and a parse error is then
            // dropped silently.
            if (listener != null) {
                listener.success(moduleVo);
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.failed(e);
            }
        }
    }

    /***
     * loadFooterModule : Cette méthode charge la définition du contexte (context.json)
     * puis le fichier footer.json
     * @param context
     * @param listener
     */
    @Override
    public void loadFooterModule(IMobyContext context,  ILoaderModuleTask.ILoaderModuleTaskListener listener) {
        String contextStr = ApplicationUtils.getContentOfFile(context.getContext(), getContexPath());
        ContextProxy contextProxy = (ContextProxy)CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
        try {
            JSONObject ctxJSON = null;
            // A missing context file leaves ctxJSON null, and that null is still passed to
            // loadContextDefinition.
            if (contextStr != null ){
                ctxJSON = new JSONObject(contextStr);
                // A file wrapped as {"response":{"result":{...}}} is unwrapped to the inner result
                // object; a bare object is used as is.
                if (ctxJSON.has("response")) {
                    ctxJSON = ctxJSON.getJSONObject("response").getJSONObject("result");
                }
            }
            // The context definition is loaded before the footer file is read, and a malformed
            // context file fails the whole call before the footer is touched.
            contextProxy.loadContextDefinition(ctxJSON);
            String moduleStr = ApplicationUtils.getContentOfFile(context.getContext(), getFooterPath());
            ModuleVo moduleVo = completeModule (context,moduleStr);
            if (listener != null) {
                listener.success(moduleVo);
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.failed(e);
            }
        }


    }

    @Override
    public void loadBodyModule(IMobyContext context, String modId, ILoaderModuleTaskListener listener) {
        String moduleStr = ApplicationUtils.getContentOfFile(context.getContext(), getModulePath(modId));

        try {
            ModuleVo moduleVo = completeModule (context,moduleStr);
            // Nested modules are loaded only for body modules, each only when its feature is
            // enabled and its module is not yet filled in; their files go through completeModule
            // just like the parent.
            if (moduleVo.isBodyModule()) {
                if (((BodyModuleVo)moduleVo).isNoResultEnabled() && ((BodyModuleVo)moduleVo).emptyModuleNotComplete()) {
                    String emptyStr = ApplicationUtils.getContentOfFile(context.getContext(), getModulePath(((BodyModuleVo)moduleVo).getEmptyModuleUid()));
                    ((BodyModuleVo)moduleVo).emptyVo = (EmptyModuleVo) completeModule (context,emptyStr);
                }
                if (((BodyModuleVo)moduleVo).hasSubHeader() && ((BodyModuleVo)moduleVo).subHeaderNotComplete()) {
                    String emptyStr = ApplicationUtils.getContentOfFile(context.getContext(), getModulePath(((BodyModuleVo)moduleVo).getSubHeaderUid()));
                    ((BodyModuleVo)moduleVo).subHeaderVo = (SubHeaderModuleVo) completeModule (context,emptyStr);
                }
            }


            if (listener != null) {
                listener.success(moduleVo);
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.failed(e);
            }
        }
    }
    /**
     * Parses module JSON and completes skin paths. A JSONException reaches the caller. A
     * MobyKException is rethrown as a JSONException, so the loaders' catch blocks notify the
     * listener's failed.
     */
    protected ModuleVo completeModule (IMobyContext context, String moduleStr) throws JSONException {
        try {


            JSONObject json = new JSONObject(moduleStr);
            ModuleVo module = ComponentFactory.getInstance().getModuleVo(json);
            // Completing a footer overwrites the static language list and default language in
            // TranslateUtils, so the footer completed last sets them for every later reader.
            if (module.getType() == ModuleType.FOOTER) {
                FooterModuleVo footer = (FooterModuleVo) module;
                TranslateUtils.LANGS = footer.getLangs();
                TranslateUtils.APP_DEFAULT_LANG = footer.getDefaultLang();
                if (footer.getElements() != null) {
                for (ElementVo element : footer.getElements()) {
                    // Every footer element is expected to be a FooterNavElementVo; only icons that
                    // are not yet complete get a path.
                    FooterNavElementVo navElement = (FooterNavElementVo)element;
                    if (navElement.iconNotComplete()) {
                        navElement.setIconPath(MediaUtils.getSkinPath(context, navElement.getIconId()));
                    }
                }
                }
            }
            // Each NotComplete check guards a fill: a path already present is kept, and a missing
            // one is looked up from the matching skin id through MediaUtils.getSkinPath.
            if (module.skinNotComplete()) {
                module.setSkinPath(MediaUtils.getSkinPath(context, module.getSkinId()));
            }

            if (module.getElements() != null) {
                for (ElementVo element : module.getElements()) {
                    if (element.skinNotComplete()) {
                        element.setSkinPath(MediaUtils.getSkinPath(context, element.getSkinId()));
                    }
                    if (element.clickedSkinNotComplete()) {
                        element.setClickedSkinPath(MediaUtils.getSkinPath(context, element.getClickedSkinId()));
                    }
                    if (element.selectedSkinNotComplete()) {
                        element.setSelectedSkinPath(MediaUtils.getSkinPath(context, element.getSelectedSkinId()));
                    }
                    if (element.iconNotComplete()) {
                        element.setIconPath(MediaUtils.getSkinPath(context, element.getIconId()));
                    }
                }
            }
            // List, map and gallery modules carry one extra skin each: the cell skin for list and
            // map, the footer skin for gallery.
            if (module.getType() == ModuleType.LIST) {
                ListModuleVo list = (ListModuleVo) module;
                if (list.cellSkinNotComplete()) {
                    list.setCellSkinPath(MediaUtils.getSkinPath(context,list.getCellSkinId()));
                }
            }
            if (module.getType() == ModuleType.MAP) {
                MapModuleVo map = (MapModuleVo) module;
                if (map.cellSkinNotComplete()) {
                    map.setCellSkinPath(MediaUtils.getSkinPath(context,map.getCellSkinId()));
                }
            }


            if (module.getType() == ModuleType.GALLERY) {
                GalleryModuleVo gallery = (GalleryModuleVo)module;
                if (gallery.footerSkinNotComplete()) {
                    gallery.setFooterSkinPath(MediaUtils.getSkinPath(context,gallery.getFooterSkinId()));
                }
            }
            return  module;
        } catch (MobyKException e) {
            throw new JSONException(e.getMessage(),e);
        }
    }
}
