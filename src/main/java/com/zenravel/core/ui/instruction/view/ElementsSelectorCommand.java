/*
 * Picks the element views of a module view that match a selector found in the params map. It
 * writes the chosen list back into the same map. execute resolves the selector's path container to
 * a view through PathParser. If that view is a ModuleView, execute dispatches on the selector type
 * to an id, tag or filter lookup. Each lookup walks the module's elements in module order. Each
 * lookup finds an element's view by using the element uid as the view tag and skips elements that
 * have no view.
 */
package com.zenravel.core.ui.instruction.view;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.facade.accessor.ElementAccessorFacade;
import com.zenravel.client.android.mobyk.object.action.instruction.selector.ISelector;
import com.zenravel.client.android.mobyk.object.action.instruction.selector.SelectorByFilterVo;
import com.zenravel.client.android.mobyk.object.action.instruction.selector.SelectorByIdVo;
import com.zenravel.client.android.mobyk.object.action.instruction.selector.SelectorByTagVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.module.ModuleView;
import com.zenravel.plugin.condition.ConditionParser;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElementsSelectorCommand extends SimpleCommand {


    private static final String TAG = "ElementsSelectorCommand";

    @Override
    public void execute(IMobyContext context, Object params) {
        super.execute(context, params);
        // Stays null when the resolved view is not a ModuleView or no case matches, and that null
        // is still written to the map.
        List<ElementViewInterface> result = null;
        if (params != null) {
            ISelector selector = (ISelector) ((Map) params).get("PARAM_VIEW_SELECTOR");
            if (selector != null) {
                Class clazz = ModuleView.class;
                PathParser pathParser = new PathParser(context.getContentAccessor());
                Object view = pathParser.parse(selector.getPathContainer());

                if (clazz.isAssignableFrom(view.getClass())) {
                    switch (selector.getSelectorType()) {
                        case BY_ID:
                            result = getElementsById((SelectorByIdVo) selector, (ModuleView) view);
                            break;
                        case TAG:
                            result = getElementsByTag((SelectorByTagVo)selector, (ModuleView) view);
                            break;
                        case FILTER:
                            result = getElementsByFilter(context.getContentAccessor(), (SelectorByFilterVo)selector, (ModuleView) view);
                            break;
                    }
                } else {
                   Log.e(TAG, "Error : " + view + " must be an ModuleView");
                }

                ((Map) params).put("PARAM_VIEW_SELECTOR_RESULT", result);

            }
        } else {
            Log.e(TAG, "Error : Missing params");
        }
        // Runs on every path, including the missing-params error, so the command always signals
        // completion.
        this.finished();
    }

    /**
     * Matches elements whose view carries at least one of the selector's tags, or carries none of
     * them in inverse mode.
     */
    private List<ElementViewInterface> getElementsByTag(SelectorByTagVo selector, ModuleView module) {
        List<ElementViewInterface> res = new ArrayList<ElementViewInterface>();
        for (ElementVo eltVo : module.getModule().getElements()) {
            ElementViewInterface elementView = (ElementViewInterface) module.getElementContainer().findViewWithTag(eltVo.getUid());
            if (elementView == null) {
                continue;
            }
            // In inverse mode every element is kept unless one of its tags matches
            if (selector.isInverse()) {
                res.add(elementView);
            }
            for (String tag : selector.getTags()) {
                if (elementView.containTag(tag)) {
                    if (selector.isInverse()) {
                        res.remove(elementView);
                    } else {
                        res.add(elementView);
                    }
                    // Stops at the first matching tag, so an element with tags a and b, selected
                    // by [a, b], is added once, or removed once in inverse mode.
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Keeps each element view for which the selector's condition is true.
     */
    private List<ElementViewInterface> getElementsByFilter(IContentAccessor facadeAccessor, SelectorByFilterVo selector, ModuleView module) {
        // One parser is shared by all elements, so its relative accessor is repointed per element.
        ConditionParser conditionParser = new ConditionParser(facadeAccessor);
        List<ElementViewInterface> res = new ArrayList<ElementViewInterface>();
        for (ElementVo eltVo : module.getModule().getElements()) {
            ElementViewInterface elementView = (ElementViewInterface) module.getElementContainer().findViewWithTag(eltVo.getUid());
            if (elementView == null) {
                continue;
            }
            ElementAccessorFacade accessorFacade = new ElementAccessorFacade(elementView);
            // Must happen before the condition is evaluated, so relative paths in the condition
            // resolve against the current element and not the previous one.
            conditionParser.getContentAccessor().setRelativeAccessor(accessorFacade);
            if (conditionParser.isTrueCondition(selector.getCondition())) {
                res.add(elementView);
            }
        }
        return res;
    }

    private List<ElementViewInterface> getElementsById(SelectorByIdVo selector, ModuleView module) {
        return getElements(selector.getValues(), module, selector.isInverse());
    }

    /**
     * Keeps an element when its uid is in the list, or when it is absent in inverse mode. For list
     * [u1] and elements u1 and u2, normal mode gives [u1] and inverse mode gives [u2]. The output
     * follows module order, not list order.
     */
    private List<ElementViewInterface> getElements(List<String> list, ModuleView module, boolean inverse) {
        List<ElementViewInterface> res = new ArrayList<ElementViewInterface>();
        for (ElementVo eltVo : module.getModule().getElements()) {
            if ((list.contains(eltVo.getUid()) && !inverse) || (!list.contains(eltVo.getUid()) && inverse)) {
                ElementViewInterface view = (ElementViewInterface) module.getElementContainer().findViewWithTag(eltVo.getUid());
                if (view != null) {
                    res.add(view);
                }
            }
        }
        return res;
    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }

}
