/*
 * An abstract RelativeLayout base that turns a ModuleVo into a screen module: it paints the module
 * background, builds one child view per element, and refreshes their content from the activity's
 * content accessor. The constructor keeps a weak link to the activity, creates a module-scoped
 * context and a media loader, and records every trigger of the module and its elements, keyed by
 * event id. Each element view gets this object as its event handler, so its events return through
 * publish, which runs the matching scripts through ActionProxy. draw adds the background and the
 * elements once; the update methods then find those children by their uid tag and refresh labels,
 * values and images.
 */
package com.zenravel.client.android.mobyk.view.module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.Event;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.action.event.ISubscriber;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.ImageElementVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.services.action.ActionProxy;
import com.zenravel.client.android.mobyk.services.requestManager.media.IMediaLoaderManager;
import com.zenravel.client.android.mobyk.services.requestManager.media.MediaLoaderFactory;
import com.zenravel.client.android.mobyk.services.skin.SkinManagerProxy;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.utils.ViewUtils;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ElementViewListener;
import com.zenravel.client.android.mobyk.view.module.header.IModule;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.context.SimpleContext;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.context.model.ScopeTypeEnum;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.path.utils.PathHelper;
import com.zenravel.plugin.proxy.Command;
import com.zenravel.plugin.proxy.CommandListener;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Class ModuleView.
 */
public abstract class ModuleView extends RelativeLayout
        implements IEventHandler, IModule {

    /**
     * The Constant TAG.
     */
    private static final String TAG = "ModuleView";
    /**
     * The module.
     */
    protected ModuleVo module;
    /**
     * Loader obtained from MediaLoaderFactory for the activity; every image request and
     * cancellation in this class goes through it.
     */
    protected IMediaLoaderManager mediaLoader;
    /**
     * Set by the first call to draw so that later calls add nothing; without it a second call
     * would add a duplicate set of element views.
     */
    protected boolean isDraw;
    /**
     * Scripts to run per event id, filled from module and element triggers; created lazily, so it
     * stays null until the first registration and publish does nothing while it is null.
     */
    private Map<String, List<MacroScriptVo>> registerEvents;
    /**
     * Image view currently used as the skin background layer; each background draw removes it from
     * its parent first, so at most one skin layer stays attached.
     */
    private ImageView skin;
    /**
     * Skin id of the latest drawBGSkinId request, used to drop results of earlier requests that
     * finish late.
     */
    private int waitingSkinId = 0;
    /**
     * Weak so the view does not keep the activity alive; getMobyContext returns null once the
     * activity has been collected.
     */
    private WeakReference<IMobyActivity> mRefMobyContext;
    //to hold any view context data
    protected IContextContainer viewContext;

    /**
     * Instantiates a new module view.
     *
     * @param context the context
     */
    public ModuleView(Context context) {
        // The Context-only constructor always throws, so a module view can only be built with an
        // IMobyActivity and a ModuleVo.
        super(context);
        throw new UnsupportedOperationException();
    }

    /**
     * Instantiates a new module view.
     *
     * @param context    the context
     * @param module     the module
     */
    public ModuleView(IMobyActivity context, ModuleVo module) {
        super(context.getActivity());
        // Stored before registerDefautEvents runs, because later drawing and publishing reach the
        // activity through this reference.
        this.mRefMobyContext = new WeakReference<>(context);
        this.module = module;
        // A fresh module-scoped context per view; setViewContext can replace it later.
        this.viewContext = new SimpleContext(ScopeTypeEnum.MODULE);

        mediaLoader = MediaLoaderFactory.getMediaLoader(context.getActivity());
        // Runs in the constructor, so the module and its element list must be non-null when the
        // view is built.
        registerDefautEvents();
    }

    /**
     * May return null after the activity is garbage-collected; callers here use the result without
     * checking.
     */
    public IMobyActivity getMobyContext(){
        return this.mRefMobyContext.get();
    }

    /**
     * Register default Events ( from module and from components )
     */
    private void registerDefautEvents() {
        //Register module events
        if (getModule().getTriggers() != null) {
            // Each trigger key becomes one registration with this module as the subscriber, so the
            // event id ties the event type to the module.
            for (String event : getModule().getTriggers().keySet()) {
                List<MacroScriptVo> triggersToRegister = getModule().getTriggers().get(event);
                registerEvent(event, getModule(), triggersToRegister);
            }
        }

        // Register component Events
        for (ElementVo elt : getModule().getElements()) {
            // Element triggers are registered with the element itself as subscriber, so the same
            // event type on two elements gives two separate ids and script lists.
            if (elt.getTriggers() != null) {
                for (String event : elt.getTriggers().keySet()) {
                    List<MacroScriptVo> triggersToRegister = elt.getTriggers().get(event);
                    registerEvent(event, elt, triggersToRegister);
                }
            }
        }
    }

    /**
     * Gets the media loader.
     *
     * @return the media loader
     */
    public IMediaLoaderManager getMediaLoader() {
        return mediaLoader;
    }

    /**
     * Gets the module.
     *
     * @return the module
     */
    @Override
    public ModuleVo getModule() {
        return module;
    }

    /**
     * The uid comes from the ModuleVo, so two views of the same module report the same uid.
     */
    @Override
    public String getUid() {
        return getModule().getUid();
    }


    /**
     * Clear the module. Does nothing by default.
     */
    public void clearModule() {

    }

    /**
     * Register an event to an subscriber
     *
     * @param eventType
     * @param subscriber
     * @param triggersToRegister
     */
    @Override
    public void registerEvent(String eventType, ISubscriber subscriber, List<MacroScriptVo> triggersToRegister) {
        // The map is created on first use; unRegisterEvent and publish both accept a null map.
        if (registerEvents == null) {
            registerEvents = new HashMap<String, List<MacroScriptVo>>();
        }
        // put replaces any list already stored for the same type and subscriber pair, so
        // registering twice keeps only the last list.
        registerEvents.put(Event.generateEventId(eventType, subscriber), triggersToRegister);
    }

    /**
     * remove register events for a subscriber
     *
     * @param eventType
     * @param subscriber
     */
    @Override
    public void unRegisterEvent(String eventType, ISubscriber subscriber) {
        if (registerEvents != null) {
            // Removing an id that was never registered leaves the map unchanged.
            registerEvents.remove(Event.generateEventId(eventType, subscriber));
        }
    }


    /**
     * Publishes the event without a local container.
     *
     * @param event       the {@link Event} wich publish the event
     * @param eventParams the event params by the event itself
     */
    @Override
    public void publish(Event event, Map<String, Object> eventParams) {
        // Delegates with a null local container, so scripts run without a local context.
        publish(event, eventParams, null);
    }

    /**
     * if scripts are registered for the event : launch ActionProxy for them {@link ActionProxy#executeScript(IMobyActivity, List, Map, IContextContainer)}
     * The event params will be enrich with the element container and the selected entity.
     *
     * @param event       the {@link Event} wich publish the event
     * @param eventParams the event params by the event itself
     */
    @Override
    public void publish(Event event, Map<String, Object> eventParams, IContextContainer localContainer) {
        // An event whose id has no registered scripts is ignored silently.
        if (registerEvents != null) {
            List<MacroScriptVo> toSend = registerEvents.get(event.getEventId());
            if (toSend != null) {
                // The proxy is looked up by name on each publish rather than cached; the assert
                // only runs when Java assertions are enabled.
                ActionProxy proxy = (ActionProxy) CustomContextApiFacade.getInstance().retrieveProxy("ActionProxy");
                assert proxy != null : "Action proxy is null";
                // A null parameter map is replaced with an empty one so the two enrichment keys
                // can always be added; a non-null map from the caller is changed in place.
                if (eventParams == null) {
                    eventParams = new HashMap<>();
                }
                //Refresh view id
                eventParams.put("selectedCell", getElementContainer());
                // The selected entity id is added only when the root activity has a body module;
                // this relies on the view's context being a MobyKActivity.
                if (getRootActivity().getBodyModule() != null) {
                    eventParams.put("selected_entity", getRootActivity().getBodyModule().getSelectedMobytId());
                }
                // Scripts run with the activity, the enriched parameters and the optional local
                // container.
                proxy.executeScript(getMobyContext(), toSend, eventParams, localContainer);
            }
        }

    }

    /**
     * Each of the three checks compares bgType with a different string, so at most one draw
     * happens; any other value leaves the background untouched. bgType must be non-null because
     * equals is called on it.
     */
    public void drawBgInView(ViewGroup v) {
        if (module.getBgType().equals("bgcolor")) {
            drawBGColor(module.getBackgroundColor(), v);
        }
        if (module.getBgType().equals("bgshade")) {
            drawBGShade(module.getBGShade(), v);
        }
        // A bgskin module with no skin path draws nothing; -1 for width and height is passed to
        // MediaUtils unchanged.
        if (module.getBgType().equals("bgskin") && module.getSkinPath() != null) {
            drawBGSkin(MediaUtils.getSkinDrawable(getMobyContext(), module.getSkinPath(), -1, -1), v);
        }

    }

    /**
     * Draw bg skin id.
     *
     * @param skinId the skin id
     */
    public void drawBGSkinId(final Integer skinId, final RelativeLayout v) {

        // Recorded before the command starts so the callback can tell whether it is still the
        // latest request. For example, calling with 5 and then 7 sets this to 7, so the result for
        // 5 is discarded when it arrives.
        waitingSkinId = skinId;
        SkinManagerProxy proxy = (SkinManagerProxy) CustomContextApiFacade.getInstance().retrieveProxy("SkinManagerProxy");

        // The skin is resolved asynchronously through the skin command; the listener ignores the
        // start and cancel callbacks and acts only when the command finishes.
        proxy.executeCommand(getMobyContext(),
                "com.zenravel.proxy.skin.command", skinId, new CommandListener() {
                    @Override
                    public void commandStarted(Command command) {

                    }

                    @Override
                    public void commandWillCanceled(Command command) {

                    }

                    @Override
                    public void commandFinished(Command command, Object data) {
                        // Draws only when data was returned and no newer skin id was requested;
                        // data is taken as the skin path string.
                        if ((data != null) && (waitingSkinId == skinId)) {
                            drawBGSkin(MediaUtils.getSkinDrawable(getMobyContext(), (String) data, -1, -1), v);
                        }
                    }
                });

    }

    /**
     * Draw bg skin.
     *
     * @param drawable the drawable
     */
    public void drawBGSkin(Drawable drawable, ViewGroup v) {
        // The previous skin image is detached first so switching skins never stacks layers.
        if ((skin != null) && (skin.getParent() != null)) {
            ((ViewGroup) skin.getParent()).removeView(skin);
            skin = null;
        }
        skin = new ImageView(getContext());
        skin.setImageDrawable(drawable);
        skin.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The skin takes the module view's own layout width and height, so layout params must
        // already be set on this view when it is called.
        LayoutParams params = new LayoutParams(this.getLayoutParams().width, this.getLayoutParams().height);
        // Zero margins pin the skin to the top-left corner of the target group.
        params.leftMargin = 0;
        params.topMargin = 0;
        v.addView(skin, params);
        // Moved behind the element views so the skin stays in the background.
        ViewUtils.moveToBack(skin);
    }


    /**
     * Draw bg color
     *
     * @param color : the color
     */
    public void drawBGColor(Integer color, ViewGroup v) {
        // A colour background replaces any skin layer, so the skin image is removed first.
        if ((skin != null) && (skin.getParent() != null)) {
            ((ViewGroup) skin.getParent()).removeView(skin);
            skin = null;
        }
        // The background drawable is cleared before the colour is set so that an earlier gradient
        // or drawable does not remain; the Integer colour is unboxed and must be non-null.
        CompatibilityUtils.setDrawable(v, null);
        v.setBackgroundColor(color);

    }

    /**
     * Draw bg shade
     *
     * @param shadeVo
     */
    public void drawBGShade(BGShadeVo shadeVo, ViewGroup v) {
        // The skin layer is removed so the gradient is not covered by an old skin image.
        if ((skin != null) && (skin.getParent() != null)) {
            ((ViewGroup) skin.getParent()).removeView(skin);
            skin = null;
        }
        // The gradient from the shade value object becomes the group's background.
        ViewUtils.addGradientToView(v, shadeVo);
    }

    /**
     * First draw module in activity
     *
     * @return true if the module is draw
     */
    public boolean draw() {
        // Returns true only on the call that actually draws; any later call returns false and
        // changes nothing.
        boolean processDraw = false;

        if (!isDraw) {
            isDraw = true;
            processDraw = true;
            // The background is drawn before the elements, so a skin added here can be moved
            // behind element views.
            drawBgInView(getBackgroundContainer());
            // Elements are always added to the module view itself, while the background goes to
            // getBackgroundContainer.
            drawElementsInGroupView(((ViewGroup) this));
        }

        return processDraw;
    }

    /**
     * Draw elements in group view.
     *
     * @param master the master
     */
    public void drawElementsInGroupView(final ViewGroup master, ElementViewListener listener) {
        // Test if the module got elements
        if (module.getElements() != null) {

            // Create a PathParser on the content accessor of the activity
            PathParser parser = new PathParser(getMobyContext().getContentAccessor());

            // For each elements
            for (ElementVo element : module.getElements()) {

                //take the correct view to draw element with its type
                ElementViewInterface v = ComponentFactory.getInstance().getElementView(getMobyContext(), element);

                // Only MobyKException is caught, so a failure for one element is logged and the
                // loop continues with the next element.
                try {
                    // ComponentFactory returns null for an element it cannot build, which leads to
                    // the exception below.
                    if (v != null) {
                        // Create new LayoutParams to set element dimension
                        LayoutParams params = new LayoutParams(SizeUtils.getOptimalWidth(getContext(), element.getWidth()),
                                SizeUtils.getOptimalWidth(getContext(), element.getHeight()));

                        //Set element position
                        params.leftMargin = SizeUtils.getOptimalWidth(getContext(), element.getX());
                        // Position and size are all scaled by SizeUtils from the element's x, y,
                        // width and height, and applied as left and top margins in this
                        // RelativeLayout.
                        params.topMargin = SizeUtils.getOptimalWidth(getContext(), element.getY());

                        //Set element Tag

                        ((View) v).setTag(element.getUid());
                        //hide element if boolExp if not null
                        if (element.getVisibilityPath() != null) {
                            // The visibility path is parsed as a boolean and inverted, so an
                            // expression that evaluates to true keeps the element shown.
                            v.hideElement(!(parser.parseBoolean(element.getVisibilityPath())));

                        }

                        // Elements tagged BACK are added but start as GONE, so they take no layout
                        // space until shown.
                        if (element.getTags().contains("BACK")) {
                            ((View) v).setVisibility(View.GONE);
                        }
                        //set callback event handler
                        v.setEventHandler(this);
                        if (listener != null) {
                            // The listener is optional; the overload without a listener passes
                            // null, so no listener is set.
                            v.setListener(listener);
                        }

                         /*
                         * add element view in master view
						 */
                        master.addView(((View) v), params);
                        /**
                         * launch drawing
						 */
                        v.drawElement();

                    } else {
                        // The uid in the message identifies which element could not be built.
                        throw new MobyKException("Unable to create : " + element.getUid());
                    }
                } catch (MobyKException e) {
                    // The error is only logged, so the module draws with that element missing.
                    Log.e(TAG, e.getMessage(), e);
                }

            }
        }
    }


    /**
     * Draws the elements with no element listener.
     */
    public void drawElementsInGroupView(final ViewGroup master) {
        drawElementsInGroupView(master, null);
    }

    /**
     * Update context content of view wit view context
     *
     * @param master
     */
    public void updateContextContentOfView(ViewGroup master) {
        //Test if the module got elements
        PathParser parser = new PathParser(this.getMobyContext().getContentAccessor());
        // A null container means there is nothing to refresh, so the method returns without
        // change.
        if (master != null) {
            // Only label and value paths that read APPLICATION or CONTEXT content are refreshed;
            // paths from other sources keep their current content.
            if (getModule().getElements() != null) {
                //test is an element have applicaion content
                for (ElementVo element : getModule().getElements()) {
                    // if Application or Context content, refresh value and label
                    if ((PathHelper.hasContentSource(element.getLabelPath(), ContentSource.APPLICATION) || PathHelper.hasContentSource(element.getLabelPath(), ContentSource.CONTEXT))) {
                        // Locales are set on the shared content accessor before each parse because
                        // the accessor is reused across elements with different locales.
                        parser.getContentAccessor().setLocales(element.getLocales());
                        // Views are found by the uid tag set in drawElementsInGroupView; an
                        // element with no matching view is skipped.
                        ElementViewInterface v = (ElementViewInterface) master.findViewWithTag(element.getUid());
                        if (v != null) {
                            v.setContent(parser.parseContentPath(element.getLabelPath()), ElementContentTypeEnum.LABEL);
                        }
                    }
                    if ((PathHelper.hasContentSource(element.getValuePath(), ContentSource.APPLICATION) || PathHelper.hasContentSource(element.getValuePath(), ContentSource.CONTEXT))) {
                        parser.getContentAccessor().setLocales(element.getLocales());
                        ElementViewInterface v = (ElementViewInterface) master.findViewWithTag(element.getUid());
                        // continue skips the value update for this element only; its label was
                        // already refreshed above.
                        if (v == null) {
                            continue;
                        }
                        if (element.getType() == ElementType.IMAGE) {
                            String mediaId = parser.parseStringContentPath(element.getValuePath());
                            // An empty or null media id cancels any pending load for this image
                            // view instead of starting a request.
                            if ((mediaId == null) || mediaId.equals("")) {
                                getMediaLoader().removeWaitingView((ImageView) v);
                                continue;
                            }
                            // The value path is parsed a second time to get the media id, and the
                            // request uses the scaled element width and height.
                            getMediaLoader().addRequest(this.getContext(), parser.parseStringContentPath(element.getValuePath()), SizeUtils.getOptimalWidth(getContext(), element.getWidth()), SizeUtils.getOptimalWidth(getContext(), element.getHeight()), (ImageView) v);
                        } else {
                            // Elements that are not images receive the parsed value directly as
                            // VALUE content.
                            v.setContent(parser.parseContentPath(element.getValuePath()), ElementContentTypeEnum.VALUE);
                        }
                    }


                }
            }
        }
    }

    /**
     * Update context content of view wit view context
     */
    public void updateContextContentOfView() {
        // Refreshes the subclass's element container, which may be null, in which case the method
        // does nothing.
        updateContextContentOfView(getElementContainer());
    }

    /**
     * Update content of view with with specific context
     *
     * @param master
     * @param mobyt  the context
     * @param source the source
     */
    public void updateContentOfView(ViewGroup master, final MobytVo mobyt,
                                       ContentSource source) {
        // Nothing is changed, including the content accessor, when the module has no elements.
        if (getModule().getElements() != null) {
            //switch content root accessor to the mobyt
            IContentAccessor rootContentAccessorFacade = this.getMobyContext().getContentAccessor();
            // The activity's shared accessor is pointed at this mobyt, so later parses anywhere
            // through that accessor also see this entity until it is switched again.
            rootContentAccessorFacade.setRelativeAccessor(new EntityContentAccessorFacade(mobyt));
            //Set context Id
            if (mobyt != null) {
                // The selected mobyt id is set only for a non-null mobyt; a null mobyt keeps the
                // earlier id.
                rootContentAccessorFacade.setSelectedMobytId(mobyt.getUid());
            }
            PathParser parser = new PathParser(rootContentAccessorFacade);

            for (ElementVo element : getModule().getElements()) {

                // Only labels whose path reads from the given source are updated; for example,
                // DYNAMIC refreshes entity labels and USER refreshes user labels.
                if (PathHelper.hasContentSource(element.getLabelPath(), source)) {
				/*
                 * update dynamic label
				 */
                    // Find view correspond tag
                    ElementViewInterface v = (ElementViewInterface) master
                            .findViewWithTag(element.getUid());

                    if (v != null) {
                        // update locale of the content accessor
                        rootContentAccessorFacade.setLocales(v.getElementVo().getLocales());
                        // With a null mobyt the label is set to an empty string instead of being
                        // parsed.
                        Object o = "";
                        if (mobyt != null) {
                            o = parser.parseContentPath(element.getLabelPath());
                        }
                        v.setContent(o,
                                ElementContentTypeEnum.LABEL);
                    }
                }
                // Image values are left out here; updateMedias and updateUserMediaOfView load
                // them.
                if (PathHelper.hasContentSource(element.getValuePath(), source) &&
                        (element.getType() != ElementType.IMAGE)) {

				/*
                 * update dynamic value
				 */
                    // Find view correspond tag
                    ElementViewInterface v = (ElementViewInterface) master
                            .findViewWithTag(element.getUid());
                    if (v != null) {
                        // A null mobyt likewise clears the value to an empty string.
                        Object o = "";
                        if (mobyt != null) {
                            o = parser.parseContentPath(element.getValuePath());
                        }
                        v.setContent(o,
                                ElementContentTypeEnum.VALUE);
                    }
                }
            }
        }
    }


    /**
     * Find view with tag.
     *
     * @param parent the parent
     * @param tag    the tag
     * @return the direct child element views containing the tag
     */
    public List<ElementViewInterface> findViewWithTag(ViewGroup parent, String tag) {
        // Only direct children of parent are checked, not deeper descendants; the result is empty,
        // never null, when nothing matches.
        List<ElementViewInterface> list = new ArrayList<ElementViewInterface>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View item = parent.getChildAt(i);
            // Matching uses containTag on the element view, not the view tag set to the element
            // uid.
            if ((item instanceof ElementViewInterface) && ((ElementViewInterface) item).containTag(tag)) {
                list.add(((ElementViewInterface) item));
            }
        }
        return list;
    }

    /**
     * change all content of view with the mobyt
     *
     * @param master
     * @param mobyt
     */
    public void updateMobytContentOfView(ViewGroup master, final MobytVo mobyt) {
        // Text content is refreshed from DYNAMIC paths first, then the images for the same mobyt
        // are loaded.
        updateContentOfView(master, mobyt, ContentSource.DYNAMIC);
        updateMedias(mobyt, master);
    }

    /**
     * change all content of view with the user context
     *
     * @param user
     */
    public void initUserContent(MurUserVo user) {
        // Skipped entirely when the subclass has no element container yet.
        if (getElementContainer() != null) {
            // The user is passed where a MobytVo is expected, so user fields are read through the
            // same entity accessor with USER paths.
            updateContentOfView(getElementContainer(), user, ContentSource.USER);
            updateUserMediaOfView(getElementContainer(), user);
        }
    }

    /**
     * Elements tagged $PREV are found under master by their uid tag; hide true sets GONE and false
     * sets VISIBLE, and missing views are skipped.
     */
    protected void hidePreviousButton(View master, boolean hide) {
        if (module.getElements() != null) {
            for (ElementVo element : module.getElements()) {
                if (element.getTags().contains("$PREV")) {
                    View v = master.findViewWithTag(element.getUid());
                    if (v != null) {
                        if (hide) {
                            v.setVisibility(View.GONE);
                        } else {
                            v.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same rule as hidePreviousButton, applied to elements tagged $NEXT.
     */
    protected void hideNextButton(View master, boolean hide) {
        if (module.getElements() != null) {
            for (ElementVo element : module.getElements()) {
                if (element.getTags().contains("$NEXT")) {
                    View v = master.findViewWithTag(element.getUid());
                    if (v != null) {
                        if (hide) {
                            v.setVisibility(View.GONE);
                        } else {
                            v.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }


    /**
     * change all images of the screen with the user image
     *
     * @param view
     * @param user
     */
    protected void updateUserMediaOfView(RelativeLayout view, MurUserVo user) {
        // Parses through the activity's accessor as it stands, so the user must already be set as
        // the relative entity, as initUserContent does before calling this.
        IContentAccessor rootContentAccessorFacade = this.getMobyContext().getContentAccessor();
        PathParser parser = new PathParser(rootContentAccessorFacade);
        if (module.getElements() != null) {
            for (ElementVo element : module.getElements()) {
                if (element.getType() == ElementType.IMAGE) {
                    if (PathHelper.hasContentSource(element.getValuePath(), ContentSource.USER)) {
                        // The cast assumes every IMAGE element is an ImageElementVo.
                        ImageElementVo image = (ImageElementVo) element;
                        ImageView img = (ImageView) view.findViewWithTag(image.getUid());
                        if (img == null) {
                            continue;
                        }
                        // The old bitmap is cleared before loading so an earlier user's image is
                        // not shown; with a null user the image stays empty.
                        img.setImageBitmap(null);
                        if (user != null) {
                            String mediaId = parser.parseStringContentPath(element.getValuePath());
                            // An empty or null media id cancels any pending load for this view
                            // instead of requesting one.
                            if ((mediaId == null) || mediaId.equals("")) {
                                getMediaLoader().removeWaitingView(img);
                                continue;
                            }
                            getMediaLoader().addRequest(this.getContext(), mediaId, SizeUtils.getOptimalWidth(getContext(), image.getWidth()), SizeUtils.getOptimalWidth(getContext(), image.getHeight()), img);
                        }

                    }

                }
            }

        }
    }

    protected void addRequestToMediaLoader(ElementViewInterface img, String mediaId) {
        // Requests the media scaled to the element's width and height; the element view must be an
        // ImageView for the cast.
        getMediaLoader().addRequest(this.getContext(), mediaId, SizeUtils.getOptimalWidth(getContext(), img.getElementVo().getWidth()), SizeUtils.getOptimalHeight(getContext(), img.getElementVo().getHeight()), (ImageView) img);
    }

    protected void removeWaitingMedia(ElementViewInterface img) {
        // Cancels any pending media load waiting for this view.
        getMediaLoader().removeWaitingView((ImageView) img);
    }

    /**
     * changes all media with the mobyt
     *
     * @param mobyt
     * @param view
     */
    protected void updateMedias(final MobytVo mobyt, View view) {
        //Test if the module got elements
        if (module.getElements() != null) {
            // The shared accessor is switched to this mobyt, as in updateContentOfView, so the
            // order of those two calls does not change the entity used.
            IContentAccessor rootContentAccessorFacade = this.getMobyContext().getContentAccessor();
            rootContentAccessorFacade.setRelativeAccessor(new EntityContentAccessorFacade(mobyt));
            //Set context Id
            if (mobyt != null) {
                rootContentAccessorFacade.setSelectedMobytId(mobyt.getUid());
            }
            PathParser parser = new PathParser(rootContentAccessorFacade);
            for (ElementVo element : module.getElements()) {
                if (element.getType() == ElementType.IMAGE) {
                    ImageElementVo image = (ImageElementVo) element;
                    ElementViewInterface img = (ElementViewInterface) view.findViewWithTag(image.getUid());
                    if (img != null) {
                        // STATIC image paths are resolved even when mobyt is null and are not
                        // cleared first.
                        if (PathHelper.hasContentSource(image.getValuePath(), ContentSource.STATIC)) {
                            Object mediaId = parser.parseContentPath(image.getValuePath());
                            // Only a String result is used; any other parsed type leaves the image
                            // unchanged.
                            if (mediaId instanceof String) {
                                if (!MobyKActivity.useLocalPackage) {
                                    this.addRequestToMediaLoader(img, (String) mediaId);
                                } else {
                                    // With the local package the id is turned into an asset path;
                                    // for example, id 42 gives app/medias/media_42.png, which is
                                    // read from the asset manager.
                                    String mediaName = String.format(Locale.getDefault(), "app/medias/media_%s.png", mediaId);
                                    img.setImage(MediaUtils.readSkinFromAssetManager(this.getContext(), mediaName));
                                }
                            }
                        } else {
                            // DYNAMIC images are cleared first, so with a null mobyt they stay
                            // empty.
                            if (PathHelper.hasContentSource(image.getValuePath(), ContentSource.DYNAMIC)) {
                                img.setImage(null);
                                if (mobyt != null) {
                                    String mediaId = parser.parseStringContentPath(element.getValuePath());
                                    // An empty or null id cancels any pending load and moves on to
                                    // the next element.
                                    if ((mediaId == null) || mediaId.equals("")) {
                                        removeWaitingMedia(img);
                                        continue;
                                    }
                                    addRequestToMediaLoader(img, mediaId);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * get layout android for update content of the module
     *
     * @return
     */
    public abstract RelativeLayout getElementContainer();

    /**
     * get layout android for update background of the module
     *
     * @return
     */
    public abstract RelativeLayout getBackgroundContainer();

    /**
     * present entities
     */
    public abstract void updateViewWithMobyts(final MobytListVo mobyts);

    /**
     * refresh display whith viewContext
     */
    public abstract void refreshDisplay();

    /**
     * Receive context updated notification.
     *
     * @param context the context
     */
    public abstract void receiveContextUpdatedNotification(String context);

    /**
     * Gets the root activity ( not compatible multi-activity ).
     *
     * @return the root activity
     */
    @Deprecated
    public MobyKActivity getRootActivity() {
        // Casts the view's own context, so it only works when the view was built with a
        // MobyKActivity as its activity.
        return (MobyKActivity) getContext();
    }

    /**
     * Returns the module-scoped context created in the constructor unless setViewContext replaced
     * it.
     */
    public IContextContainer getViewContext() {
        return viewContext;
    }

    /**
     * Replaces the whole context container; nothing here copies data from the old one.
     */
    public void setViewContext(IContextContainer viewContext) {
        this.viewContext = viewContext;
    }
}
