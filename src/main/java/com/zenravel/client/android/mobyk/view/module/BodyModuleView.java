/*
 * Lays out an optional subheader bar and a body container inside this view, and shows an
 * empty-state view when a loaded item list has no entries. User, context and list updates are
 * forwarded to those two child modules, and form and filter elements found by tag are validated.
 * Item lists are loaded through a command, and its response is passed to the root activity only
 * while this body is still the current one. draw must run before addEmptyView or a resize, because
 * both use bodyContainer. setRequest must be called before loadEntities or loadNextEntities,
 * because they fill mRequest in place without creating it.
 */
package com.zenravel.client.android.mobyk.view.module;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.enums.CommandEnum;
import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.factory.CommandFactory;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.MediaDescriptorVo;
import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.filter.FilterActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.client.android.mobyk.object.modules.BodyModuleVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.requestManager.media.IMediaLoaderManager;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.IImageElementView;
import com.zenravel.client.android.mobyk.view.module.header.IBodyModule;
import com.zenravel.client.android.mobyk.view.module.submodule.EmptyModuleView;
import com.zenravel.client.android.mobyk.view.module.submodule.SubHeaderModuleView;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.context.SimpleContext;
import com.zenravel.plugin.context.model.ScopeTypeEnum;
import com.zenravel.plugin.path.utils.PathHelper;
import com.zenravel.plugin.proxy.Command;
import com.zenravel.plugin.proxy.CommandListener;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base: subclasses supply internalBack and may override the no-op cell background,
 * selection, orientation and refresh hooks below.
 */
public abstract class BodyModuleView extends ModuleView implements IBodyModule {

    private static final String TAG = "BodyView";
    /**
     * Created once by drawBodyContainer and null until draw runs; addEmptyView adds the empty view
     * into it, so draw must have run first.
     */
    protected RelativeLayout bodyContainer;
    /**
     * Built only when hasCustomBar is true; null means no bar, and every forwarding method below
     * checks for null before using it.
     */
    protected SubHeaderModuleView subheader;
    /**
     * Built lazily the first time a loaded list is empty and the module defines emptyVo; after
     * that it is only hidden or shown again.
     */
    protected EmptyModuleView empty;
    /**
     * The latest list load command; each load call detaches the old one's listener and replaces
     * it.
     */
    protected SimpleCommand mEntitiesCommand;
    /**
     * Last list received; loadEntities resets it to null, and loadNextEntities sends it back in
     * the request.
     */
    protected MobytListVo mobyts=null;
    /**
     * Per-item contexts keyed by the selected item id, filled on demand by getActualCellContext.
     */
    protected Map<String,IContextContainer> cellContext = new HashMap<>();

    /**
     * Supplied through setRequest; both load methods mutate this same object rather than building
     * a new request.
     */
    private RequestParamsVo mRequest;

    public BodyModuleView(IMobyActivity mobyContext, BodyModuleVo module) {
        super(mobyContext, module);
    }
    /**
     * Always throws after delegating with a null module, so this constructor never yields a usable
     * instance.
     */
    public BodyModuleView(IMobyActivity mobyContext) {
        this (mobyContext, null);
        throw new UnsupportedOperationException();
    }

    private BodyModuleVo getBodyModuleVo() {
        return (BodyModuleVo) module;
    }

    /**
     * Runs at most once, and only while subheader is null. The bar takes the screen width and the
     * bar height. A bar positioned "bottom" gets a top margin of this view's height minus its own
     * height, e.g. 800 - 100 = 700, so it sits on the lower edge. This reads
     * getLayoutParams().height, so layout params must already be set on this view.
     */
    protected void drawSubHeaderInView(RelativeLayout view) {
        if(this.hasCustomBar() && subheader==null){
            subheader = ComponentFactory.getInstance().getSubHeaderView(getMobyContext(), this.getBodyModuleVo().subHeaderVo);

            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(SizeUtils.getScreenWidth(getContext()),this.getCustomBarHeight());
            if(subheader.getSubheaderModuleVo().getPosition().equals("bottom")) {
                params.topMargin = this.getLayoutParams().height-SizeUtils.getOptimalHeight(getContext(), subheader.getSubheaderModuleVo().getHeight());
            }
            view.addView(subheader,params);

            subheader.draw();
            subheader.updateMobytContentOfView(subheader,null);
        }
    }
    public SubHeaderModuleView getSubheader() {
        return this.subheader;
    }
    public boolean hasCustomHeaderBar() {
        return false;
    }
    /**
     * Requires both the flag and the subheader descriptor. The descriptor check keeps
     * drawSubHeaderInView and getCustomBarHeight from dereferencing a null subHeaderVo.
     */
    public boolean hasCustomBar() {
        return getBodyModuleVo().hasSubHeader() && this.getBodyModuleVo().subHeaderVo!=null;
    }
    /**
     * The footer is on by default: a missing module or tag list yields true, and only the
     * $NOFOOTER tag turns it off.
     */
    public boolean hasFooter() {
        if (this.getBodyModule()==null || this.getBodyModule().getTags() == null) {
            return true;
        }
        return !this.getBodyModule().getTags().contains("$NOFOOTER");
    }
    /**
     * Same rule as hasFooter, driven by the $NOHEADER tag.
     */
    public boolean hasHeader() {
        if (this.getBodyModule() == null || this.getBodyModule().getTags() == null) {
            return true;
        }
        return !this.getBodyModule().getTags().contains("$NOHEADER");
    }


    /**
     * Dereferences subHeaderVo directly, so callers check hasCustomBar or a non-null subheader
     * first.
     */
    public int getCustomBarHeight() {
        return SizeUtils.getOptimalHeight(getContext(), this.getBodyModuleVo().subHeaderVo.getHeight());
    }

    /**
     * href is the height taken by the bar and yref the container's top offset. With a 100 px top
     * bar in an 800 px view, the container is 700 high at margin 100. With a bottom bar it is also
     * 700 high, but at margin 0, leaving the lower strip to the bar.
     */
    private void drawBodyContainer() {
        if(bodyContainer==null) {
            bodyContainer=new RelativeLayout(this.getContext());
            int href=0;
            int yref=0;
            if(this.hasCustomBar()) {
                href = getCustomBarHeight();
                if(!this.getBodyModule().subHeaderVo.getPosition().equals("bottom")) {
                    yref=href;
                }
            }
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(SizeUtils.getScreenWidth(this.getContext()),this.getLayoutParams().height-href);
            params.topMargin=yref;
            this.addView(bodyContainer,params);
        }
    }
    /**
     * No-op cell background hooks for subclasses that draw cells.
     */
    public void drawCellBGSkinId(int skinId) {}
    public void drawCellBGColor(Integer color) {}
    public void drawCellBGShade(BGShadeVo shadeVo) {}

    /**
     * Recomputes the geometry of drawSubHeaderInView and drawBodyContainer for a new body size.
     * The subheader takes widthBody, while the container still takes the screen width.
     */
    public void resizeBodyModyle(int widthBody, int heightBody) {

        if(subheader!=null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthBody, getCustomBarHeight());
            if (subheader.getSubheaderModuleVo().getPosition().equals("bottom")) {
                params.topMargin = heightBody - SizeUtils.getOptimalHeight(getContext(), subheader.getSubheaderModuleVo().getHeight());
            }
            subheader.setLayoutParams(params);
        }

        int href=0;
        int yref=0;
        if(this.hasCustomBar()) {
            href = getCustomBarHeight();
            if(!this.getBodyModule().subHeaderVo.getPosition().equals("bottom")) {
                yref=href;
            }
        }
        // The container is resized only if draw has already built it.
        if (bodyContainer != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SizeUtils.getScreenWidth(this.getContext()), heightBody - href);
            params.topMargin=yref;
            bodyContainer.setLayoutParams(params);
        }

    }
    /**
     * After the first call, isDraw stays set and later calls return false without redrawing. The
     * subheader is added before the container, so it comes first in child order. The container's
     * height is taken from the bar height in the descriptor.
     */
    @Override
    public boolean draw() {
        if(!isDraw) {
            isDraw = true;
            drawBgInView(this);

            drawSubHeaderInView(this);
            drawBodyContainer();
        } else {
            return false;
        }
        return true;
    }
    /**
     * Hides rather than detaches, so addEmptyView can reuse the same view.
     */
    protected void removeEmptyView() {
        if(empty!=null) {
            empty.setVisibility(View.GONE);
        }
    }
    /**
     * Does nothing when the module defines no emptyVo. On first use it builds the empty view to
     * fill bodyContainer, links it to this body, draws it and fills its content. Later calls only
     * make it visible again. The current profile is applied again each time it is shown.
     */
    protected void addEmptyView() {
        if(getBodyModuleVo().emptyVo!=null) {
            if(empty==null) {
                empty = ComponentFactory.getInstance().getEmptyView(getMobyContext(), this.getBodyModuleVo().emptyVo);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                this.bodyContainer.addView(empty, param);
                empty.setParentBodyModule(this);
                empty.draw();
                empty.updateMobytContentOfView(empty, null);
            }
            empty.setVisibility(View.VISIBLE);
            empty.initUserContent(this.getRootActivity().getAuthenticateService().getProfile());
        }
    }
    /**
     * Only a non-null list of size zero shows the empty view; a null list hides it just like a
     * non-empty one. The subheader receives the same list either way.
     */
    @Override
    public void updateViewWithMobyts(MobytListVo mobyts) {
        if(mobyts!=null && mobyts.size()==0) {
            addEmptyView();
        } else {
            removeEmptyView();
        }
        if (subheader != null) {
            subheader.updateViewWithMobyts(mobyts);
        }
    }
    /**
     * Applies the user to this body and then to each child that exists.
     */
    @Override
    public void initUserContent(MurUserVo user) {
        super.initUserContent(user);
        if(subheader!=null) {
            subheader.initUserContent(user);
        }
        if(empty!=null) {
            empty.initUserContent(user);
        }
    }
    /**
     * Each child refreshes against its own element container, not the master passed in.
     */
    @Override
    public void updateContextContentOfView(  ViewGroup master) {
        super.updateContextContentOfView(master);
        if (subheader != null ) {
            subheader.updateContextContentOfView(subheader.getElementContainer());
        }
        if (empty != null ) {
            empty.updateContextContentOfView(empty.getElementContainer());
        }
    }
    /**
     * Default selection hooks: with no selected id, getActualCellContext returns null unless a
     * subclass overrides getSelectedMobytId.
     */
    public String getSelectedMobytId() {
        return null;
    }
    public void setSelectedMobyt(String mobytUid){}
    public void selectPreviousMobyt() {
        throw new UnsupportedOperationException();
    }
    public void selectNextMobyt() {
        throw new UnsupportedOperationException();
    }

    /**
     * Cleared in onDetachedFromWindow, so ON_APPEAR is published again the next time the body is
     * shown.
     */
    private boolean viewIsAppear=false;
    /**
     * Set by notifyBodyModuleIsLoaded and cleared by refresh and refreshDisplay; while false, each
     * bodyWillBeReady call publishes ON_PRELOAD_VIEW again.
     */
    private boolean viewIsInit=false;


    /**
     * Invoked when body is able to be drawn on screen
     */
    public void bodyWillBeReady() {
        // Each event goes to this body, then to the subheader, then to the empty view. Each gets a
        // fresh map carrying current_body and, only when one exists, previous_body.
        if(!viewIsAppear) {
            viewIsAppear=true;
            ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_APPEAR,this);
            Map<String,Object> paramEvent= new HashMap<>();
            paramEvent.put("current_body",this.getMobyContext().getActualBodyModule());
            if(getMobyContext().getPreviousBodyModule()!=null) {
                paramEvent.put("previous_body",this.getMobyContext().getPreviousBodyModule());
            }
            publish(event, paramEvent);

            if(getCustomBar()!=null) {
                event = new ModuleEvent(EventTypeEnum.ON_APPEAR,this.getCustomBar());
                paramEvent= new HashMap<>();
                paramEvent.put("current_body",this.getMobyContext().getActualBodyModule());
                if(getMobyContext().getPreviousBodyModule()!=null) {
                    paramEvent.put("previous_body",this.getMobyContext().getPreviousBodyModule());
                }
                getCustomBar().publish(event, paramEvent);
            }
            if(getEmpty()!=null) {
                event = new ModuleEvent(EventTypeEnum.ON_APPEAR,this.getEmpty());
                paramEvent= new HashMap<>();
                paramEvent.put("current_body",this.getMobyContext().getActualBodyModule());
                if(getMobyContext().getPreviousBodyModule()!=null) {
                    paramEvent.put("previous_body",this.getMobyContext().getPreviousBodyModule());
                }
                getEmpty().publish(event, paramEvent);
            }            
        }
        // This branch does not set viewIsInit, so preload is repeated on every call until
        // notifyBodyModuleIsLoaded sets the flag.
        if(!viewIsInit) {
            // view is ready to be init (ON_PRELOAD_VIEW)
            ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_PRELOAD_VIEW,this);
            Map<String,Object> paramEvent= new HashMap<>();
            paramEvent.put("current_body",this.getMobyContext().getActualBodyModule());
            if(getMobyContext().getPreviousBodyModule()!=null) {
                paramEvent.put("previous_body",this.getMobyContext().getPreviousBodyModule());
            }
            publish(event, paramEvent);

            if(getCustomBar()!=null) {
                event = new ModuleEvent(EventTypeEnum.ON_PRELOAD_VIEW,this.getCustomBar());
                paramEvent= new HashMap<>();
                paramEvent.put("current_body",this.getMobyContext().getActualBodyModule());
                if(getMobyContext().getPreviousBodyModule()!=null) {
                    paramEvent.put("previous_body",this.getMobyContext().getPreviousBodyModule());
                }
                getCustomBar().publish(event, paramEvent);
            }
            if(getEmpty()!=null) {
                event = new ModuleEvent(EventTypeEnum.ON_PRELOAD_VIEW,this.getEmpty());
                paramEvent= new HashMap<>();
                paramEvent.put("current_body",this.getMobyContext().getActualBodyModule());
                if(getMobyContext().getPreviousBodyModule()!=null) {
                    paramEvent.put("previous_body",this.getMobyContext().getPreviousBodyModule());
                }
                getEmpty().publish(event, paramEvent);
            }            
        }
    }
    /**
     * Only the empty view is told; the subheader is not.
     */
    public void bodyIsReady() {
        if (empty != null) {
            empty.bodyIsReady();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        viewIsAppear=false;
        super.onDetachedFromWindow();
    }
    /**
     * Resets only the load flag; unlike refreshDisplay, it does not call back into the root
     * activity.
     */
    public void refresh() {
        this.viewIsInit=false;
    }
    /**
     * viewIsInit is cleared before bodyModuleIsReady, so a following bodyWillBeReady and
     * notifyBodyModuleIsLoaded publish the preload and load events again.
     */
    @Override
    public void refreshDisplay() {
        this.viewIsInit=false;
        this.getRootActivity().bodyModuleIsReady();
    }

    public BodyModuleVo getBodyModule() {
        return (BodyModuleVo) this.module;
    }

    /**
     * ON_LOAD_VIEW reaches this body and its children once per init cycle. The current header
     * module's event is sent through the event dispatcher on every call, even when the flag was
     * already set.
     */
    protected void notifyBodyModuleIsLoaded() {
        if(!viewIsInit) {
            viewIsInit=true;
            ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_LOAD_VIEW,this);
            Map<String,Object> paramEvent= new HashMap<>();
            paramEvent.put("current_body",this.getMobyContext().getActualBodyModule());
            if(getMobyContext().getPreviousBodyModule()!=null) {
                paramEvent.put("previous_body",this.getMobyContext().getPreviousBodyModule());
            }
            publish(event, paramEvent);

            if(getCustomBar()!=null) {
                event = new ModuleEvent(EventTypeEnum.ON_LOAD_VIEW,this.getCustomBar());
                paramEvent= new HashMap<>();
                paramEvent.put("current_body",this.getMobyContext().getActualBodyModule());
                if(getMobyContext().getPreviousBodyModule()!=null) {
                    paramEvent.put("previous_body",this.getMobyContext().getPreviousBodyModule());
                }
                getCustomBar().publish(event, paramEvent);
            }
            if(getEmpty()!=null) {
                event = new ModuleEvent(EventTypeEnum.ON_LOAD_VIEW,this.getEmpty());
                paramEvent= new HashMap<>();
                paramEvent.put("current_body",this.getMobyContext().getActualBodyModule());
                if(getMobyContext().getPreviousBodyModule()!=null) {
                    paramEvent.put("previous_body",this.getMobyContext().getPreviousBodyModule());
                }
                getEmpty().publish(event, paramEvent);
            }            
        }
        if(getMobyContext().getActualHeaderModule()!=null) {
            ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_LOAD_VIEW,this.getMobyContext().getActualHeaderModule());
            Map<String,Object> paramEvent= new HashMap<>();
            paramEvent.put("current_body",this.getMobyContext().getActualBodyModule());
            if(getMobyContext().getPreviousBodyModule()!=null) {
                paramEvent.put("previous_body",this.getMobyContext().getPreviousBodyModule());
            }
            getMobyContext().getEventDispatcher().dispatch(event, paramEvent);
        }

    }

    /**
     * True when the id matches this body, its subheader or its empty view; children that were
     * never created are skipped.
     */
    public boolean containModule(String modId) {
        return this.module.getUid().equals(modId) || 
        (this.subheader!=null && this.subheader.getModule().getUid().equals(modId)) ||
        (this.empty!=null && this.empty.getModule().getUid().equals(modId));
    }

    /**
     * Ids with no matching view are ignored. Every found element is validated even after a
     * failure, and all messages gather in one builder, shown once as a single message. A null list
     * returns true without showing anything.
     */
    public boolean validElements(List<String> elementsToValid) {
        boolean valid=true;
        StringBuilder errorMessage=new StringBuilder();
        if(elementsToValid!=null) {
            for(String elementUid:elementsToValid) {
                ElementViewInterface elv = this.findElementViewInModule(elementUid);
                if(elv!=null) {
                    if(!elv.validElement(errorMessage)) {
                        valid=false;
                    }
                }
            }
        }
        if(!valid) {
            this.getRootActivity().showMessage( errorMessage.toString());
        }
        return valid;
    }
    /**
     * For each form row, each of its elements is validated. On success the element's value is
     * copied into the row: combo boxes also copy their array content and get the referential type,
     * images get the media type, and others get the default type. Returns null when all pass.
     * Otherwise it returns one " - message" line per failing element, ordered by Y position among
     * this module's own elements; only ids listed there appear in the result.
     */
    public String validForm(List<? extends FormActionVo> forms) {
        boolean valid=true;
        Map<String,String> errorMessages=new HashMap<>();
        if(forms!=null) {
            for(FormActionVo row:forms) {
                List<String> elementsId=row.getElementsUid();

                for(String elementId:elementsId) {

                    ElementViewInterface elv=this.findElementViewInModule(elementId);
                    StringBuilder errorBuilder=new StringBuilder();
                    if(elv!=null) {
                        if (elv.validElement(errorBuilder)) {
                            row.value = elv.getContent(ElementContentTypeEnum.VALUE);
                            if (elv.getElementVo().getType() == ElementType.COMBO_BOX) {
                                row.values = elv.getArrayContent();
                                row.elementValueType= AbstractFormSubmitVo.FormActionElementValueType.TYPE_REFERENTIEL;

                                // A referential id of zero or below counts as none and leaves the
                                // row's ref unset.
                                if (elv.getElementVo().getReferentielUid()>0) {
                                    row.setRefUid(elv.getElementVo().getReferentielUid());
                                }
                            } else {
                                if (elv.getElementVo().getType() == ElementType.IMAGE) {
                                    row.elementValueType= AbstractFormSubmitVo.FormActionElementValueType.TYPE_MEDIA;
                                } else {
                                    row.elementValueType= AbstractFormSubmitVo.FormActionElementValueType.TYPE_DEFAULT;
                                }
                            }
                        } else {
                            valid = false;
                            // Keyed by element uid, so a later failure for the same uid replaces
                            // the earlier message.
                            errorMessages.put(elv.getElementVo().getUid(),errorBuilder.toString());
                        }
                    }
                }
            }
        }
        String s = null;
        if(!valid) {
            StringBuilder errorResult=new StringBuilder();


            // Sorting a copy leaves the module's own element list in its original order.
            List<ElementVo> elementsByY= new ArrayList<>();
            elementsByY.addAll(this.getModule().getElements());
            Collections.sort(elementsByY,new ElementVo.ElementYComparator());

            for(ElementVo elt:elementsByY) {
                if(errorMessages.containsKey(elt.getUid())) {
                    errorResult.append(" - ").append(errorMessages.get(elt.getUid())).append(System.getProperty("line.separator"));
                }
            }
            s = errorResult.toString();
        }
        return s;
    }
    /**
     * The subheader is searched first, so a tag present in both resolves to the subheader's view;
     * the empty view is never searched. A null uid returns null. Any view found by an element uid
     * tag is cast to ElementViewInterface.
     */
    protected ElementViewInterface findElementViewInModule(String elementUid) {
        ElementViewInterface elv=null;
        if(elementUid!=null) {
            if (this.subheader != null ) {
                elv = (ElementViewInterface) this.subheader.findViewWithTag(elementUid);
            }
            if(elv==null) {
                if(this.getElementContainer()!=null) {
                    elv = (ElementViewInterface) this.getElementContainer().findViewWithTag(elementUid);
                }
            }
        }
        return elv;
    }
    /**
     * Returns null for an unknown element; a null contentType falls back to the element's default
     * content.
     */
    public Object getElementContent(String elementUid, ElementContentTypeEnum contentType) {
        ElementViewInterface elv=this.findElementViewInModule(elementUid);
        return elv!=null?contentType!=null?elv.getContent(contentType):elv.getDefaultContent():null;
    }


    /**
     * For each filter row, validates the elements referenced by the first value's radius path and
     * value path, resolved with PathHelper.getElementsIdWithPath. Null ids and ids without a view
     * are skipped. Messages gather in one builder, shown once if any element fails.
     */
    public boolean validElementFilter(List<FilterActionVo> fields) {
        boolean valid=true;
        StringBuilder errorMessage=new StringBuilder();
        if(fields!=null) {
            for(FilterActionVo row:fields) {
                if(row.getValue1()!=null && row.getValue1().getRadiusPath()!=null) {
                    List<String> elementsId = PathHelper.getElementsIdWithPath(row.getValue1().getRadiusPath());

                    for(String radiusElementUid:elementsId) {
                        if(radiusElementUid!=null) {
                            ElementViewInterface elv=this.findElementViewInModule(radiusElementUid);
                            if(elv!=null) {
                                if(!elv.validElement(errorMessage)) {
                                    valid=false;
                                }
                            }
                        }
                    }
                }

                if(row.getValue1()!=null) {
                    List<String> valueElementsId=PathHelper.getElementsIdWithPath(row.getValue1().getValuePath());
                    for(String valueElementUid:valueElementsId) {
                        if(valueElementUid!=null) {
                            ElementViewInterface elv=this.findElementViewInModule(valueElementUid);
                            if(elv!=null) {
                                if(!elv.validElement(errorMessage)) {
                                    valid=false;
                                }
                            }
                        }
                    }
                }
            }
        }
        if(!valid) {
            this.getRootActivity().showMessage(errorMessage.toString());
        }
        return valid;
    }
    /**
     * The target is looked up only under master, and only image elements are handled. userEdited
     * is cleared while loading and set back to true in the loader's finish callback. With no media
     * the image is cleared and the flag stays false. The requested width and height are the
     * element's size converted by SizeUtils.
     */
    protected void loadSelectedMediaPicker(View master, String destinationElementUid, MediaDescriptorVo media) {
        ElementViewInterface v = (ElementViewInterface) master.findViewWithTag(destinationElementUid);
        if(v!=null && v.getElementVo().getType() == ElementType.IMAGE) {
            final IImageElementView imgElv=(IImageElementView) v;
            imgElv.setUserEdited(false);

            if(media!=null) {
                imgElv.setSelectedMediaUid(media.getId());
                getMediaLoader().addRequest(this.getContext(),media.getUrl(),SizeUtils.getOptimalWidth(getContext(),imgElv.getElementVo().getWidth()),SizeUtils.getOptimalHeight(getContext(),imgElv.getElementVo().getHeight()),(ImageView)imgElv,new IMediaLoaderManager.MediaCallback(){
                    @Override
                    public void finish() {
                        imgElv.setUserEdited(true);
                    }
                });
            } else {
                imgElv.setImage(null);
            }
        }
    }
    
    /**
     * Tries the empty view, then the subheader; the body's own element container is not searched
     * here.
     */
    public void loadSelectedMediaPicker(String destinationElementUid, MediaDescriptorVo media) {
        
        if(empty!=null) {
            loadSelectedMediaPicker(empty, destinationElementUid, media);
        }

        if(subheader!=null) {
            loadSelectedMediaPicker(subheader, destinationElementUid, media);
        }
    }
    
    /**
     * Gives the container the whole size with a zero top margin, so the bar's space is not
     * reserved; bodyContainer must already exist.
     */
    public void changeOrientationToLanscape(int widthBody, int heightBody) {
        this.bodyContainer.setLayoutParams(new RelativeLayout.LayoutParams(widthBody, heightBody));
    }
    /**
     * Restores the bar-aware geometry through resizeBodyModyle.
     */
    public void changeOrientationToPortrait(int widthBody, int heightBody) {
        this.resizeBodyModyle(widthBody,heightBody);
    }
    public boolean allowOrientationChange() {

        return false;
    }

    public SubHeaderModuleView getCustomBar() {
        return subheader;
    }
    public EmptyModuleView getEmpty() {
        return empty;
    }

    /**
     * Creates a CELL-scoped SimpleContext the first time an item id is selected and returns that
     * same one afterwards, so per-item values persist while switching between items. Returns null
     * when nothing is selected.
     */
    public IContextContainer getActualCellContext() {
        IContextContainer container=null;
        if(this.getSelectedMobytId()!=null) {
            if(this.cellContext.get(this.getSelectedMobytId())==null) {
                this.cellContext.put(this.getSelectedMobytId(), new SimpleContext(ScopeTypeEnum.CELL) );
            }
            container=this.cellContext.get(this.getSelectedMobytId());
        }
        return container;
    }
    public Map<String,IContextContainer> getCellContext() {
        return this.cellContext;
    }
    /**
     * Replaces the whole map; contexts held in the previous map are no longer reachable from this
     * view.
     */
    public void setCellContext(Map<String,IContextContainer> cellContext) {
        this.cellContext=cellContext;
    }
    
    /**
     * Children handle the key themselves, while this body refreshes its whole element container
     * whatever key changed.
     */
    @Override
    public void receiveContextUpdatedNotification(String varKey) {
        if(this.getCustomBar()!=null) {
            this.getCustomBar().receiveContextUpdatedNotification(varKey);
        }
        if(this.getEmpty()!=null) {
            this.getEmpty().receiveContextUpdatedNotification(varKey);
        }
        if(this.getElementContainer()!=null) {
            this.updateContextContentOfView(this.getElementContainer());
        }

    }
    public void setSelectedCell(MobyKAdapterView selectedCell){}
    /**
     * Default: no internal refresh; subclasses that have one override this.
     */
    public boolean hasInternalRefresh() {
        return false;
    }
    public abstract boolean internalBack();




    /**
     * Detaches the listener before dropping the reference, so a command still running no longer
     * holds this view's callback.
     */
    private void clearOldRequest() {
        if(mEntitiesCommand!=null) {
            mEntitiesCommand.setCommandListener(null);
            mEntitiesCommand=null;
        }
    }
    /**
     * Ignores the response unless this body's uid matches the activity's current body, so a reply
     * arriving after navigation is dropped. On success it stores the list before handing it to the
     * root activity; on failure it passes the error code. The root activity is cast to
     * RootControllerActivity.
     */
    private void receiveEntitiesResponse(ResponseVo response) {
        IBodyModule currentBodyModule = this.getMobyContext().getActualBodyModule();
        if(currentBodyModule!=null && getBodyModule().getUid().equals(currentBodyModule.getUid())) {
            if (response.isOk()) {
                mobyts = (MobytListVo) response.getResult();
                ((RootControllerActivity) this.getRootActivity()).receiveMobyts(mobyts);
            } else {
                ((RootControllerActivity) this.getRootActivity()).receiveMobytListVoError(response.getErrorCode());
            }
        }

    }

    /**
     * Starts a fresh load: drops the earlier command's listener and forgets the previous list. It
     * then sends mRequest with the module's family, entity and waited field lists and no prior
     * items. mRequest must have been set through setRequest.
     */
    public void loadEntities(){
        clearOldRequest();

        mobyts=null;
        mEntitiesCommand = CommandFactory.getCommand(CommandEnum.LOAD_MOBYT,null);
        mEntitiesCommand.setCommandListener(new CommandListener(){
            @Override
            public void commandStarted(Command command) {
                
            }

            @Override
            public void commandWillCanceled(Command command) {

            }

            @Override
            public void commandFinished(Command command, Object data) {
                // The command's result is cast to ResponseVo before it is routed through
                // receiveEntitiesResponse.
                ResponseVo response=(ResponseVo) data;
                receiveEntitiesResponse(response);
            }
        });
        mRequest.setFamId(this.getModule().getFamId());
        mRequest.setEntity(this.getModule().getEntity());
        mRequest.setFields(this.getModule().getWaitingMobytFieldsId());
        mRequest.setProfileFields(this.getModule().getWaitingProfileFieldsId());
        mRequest.setMobyts(null);
        mEntitiesCommand.execute(this.getMobyContext(), mRequest);
    }
    /**
     * Unlike loadEntities, keeps mobyts and sends it in the request, and does not set the entity,
     * leaving whatever the last request held.
     */
    public void loadNextEntities() {
        clearOldRequest();
        mEntitiesCommand = CommandFactory.getCommand(CommandEnum.LOAD_MOBYT,null);
        mEntitiesCommand.setCommandListener(new CommandListener(){
            @Override
            public void commandStarted(Command command) {
                
            }
            @Override
            public void commandWillCanceled(Command command) {

            }

            @Override
            public void commandFinished(Command command, Object data) {
                ResponseVo response=(ResponseVo) data;
                receiveEntitiesResponse(response);
            }
        });
        mRequest.setMobyts(mobyts);
        mRequest.setFamId(module.getFamId());
        mRequest.setFields(this.getModule().getWaitingMobytFieldsId());
        mRequest.setProfileFields(this.getModule().getWaitingProfileFieldsId());

        mEntitiesCommand.execute(this.getMobyContext(), mRequest);
    }

    public MobytListVo getMobyts() {
        return mobyts;
    }
    /**
     * Overrides the stored list without a load; the next loadNextEntities sends this list in its
     * request.
     */
    public void setMobyts(MobytListVo mobyts) {
        this.mobyts = mobyts;
    }
    /**
     * Must be called before either load method, since both write into this object.
     */
    public void setRequest(RequestParamsVo request){
        this.mRequest=request;
    }
    public RequestParamsVo getRequest() {
        return this.mRequest;
    }
}
