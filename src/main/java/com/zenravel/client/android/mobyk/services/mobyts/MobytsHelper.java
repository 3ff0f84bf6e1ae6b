/*
 * Filters and sorts a collection of mobyts for a request. The items are copied and put in their
 * natural order. Each one is then made the relative accessor of the shared content accessor, so
 * "./" paths resolve against it while its filters and forms are checked. The kept items are
 * finally reordered by the request's sorts. The content accessor's relative accessor is changed as
 * a side effect and is left pointing at the last mobyt evaluated.
 */
package com.zenravel.client.android.mobyk.services.mobyts;

import com.zenravel.client.android.mobyk.enums.Operator;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.action.filter.FilterActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.FilterValueVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.SortActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.plugin.condition.OperationFactory;
import com.zenravel.plugin.condition.operation.IConditionOperation;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class MobytsHelper {
    //internalFilters
    public static List<MobytVo> filterMobytsArray(final Collection<MobytVo> res, final RequestParamsVo requestTask,  final IContentAccessor contentAccessor) {

        // The copy leaves the caller's collection untouched; because Collections.sort is stable,
        // items that tie under the request sorts keep this natural order.
        ArrayList<MobytVo> items = new ArrayList<MobytVo>(res);
        Collections.sort(items);

        PathParser parser = new PathParser(contentAccessor);
        List<MobytVo> resFilter = new ArrayList<MobytVo>();
        for (MobytVo mobyt : items) {
            boolean contains = true;
            EntityContentAccessorFacade entityAccessor = new EntityContentAccessorFacade(mobyt);
            // This must come before any "./" parse, or field values would be read from the
            // previous mobyt.
            contentAccessor.setRelativeAccessor(entityAccessor);

            // Every filter must hold (AND). A filter whose operator yields no operation is
            // ignored, and later filters are still evaluated after one fails.
            if (requestTask.getRequest().getFilters() != null) {
                for (FilterActionVo filter : requestTask.getRequest().getFilters()) {
                    IConditionOperation operation = OperationFactory.makeOperation(Operator.getOperator(filter.getOpe()), null);
                    if (operation != null) {
                        List<Object> values = new ArrayList<Object>();
                        String filterField = filter.getFieldEntity();
                        Object fieldValue = parser.parse("./" + filterField);
                        // Arguments passed to the operation, in order: field value, value1,
                        // radius, value2.
                        values.add(fieldValue);

                        FilterValueVo firstValue = filter.getValue1();
                        // A null value1 result is dropped, so the operation then sees fewer
                        // arguments.
                        if (firstValue.getValuePath() != null) {
                            Object val = parser.parseContentPath(firstValue.getValuePath());

                            if (val != null)
                                values.add(val);
                        }

                        // The radius is read whenever value1 has a value path, and a null radius
                        // is dropped.
                        if (firstValue.getValuePath() != null) {
                            Object val = parser.parseContentPath(firstValue.getRadiusPath());
                            if (val != null)
                                values.add(val);
                        }

                        FilterValueVo secondValue = filter.getValue2();
                        // Unlike value1, a null value2 result is still added.
                        if (secondValue != null && secondValue.getValuePath() != null) {
                            Object val = parser.parseContentPath(secondValue.getValuePath());
                            values.add(val);
                        }


                        if (!operation.isTrue(values))
                            contains = false;
                    }
                }
            }

            if (requestTask.getRequest().getForms() != null) {
                for (FormActionVo form : requestTask.getRequest().getForms()) {
                    // Within a form, the field ids are ORed; across forms, the results are ANDed.
                    // A form with fields [3, 7] matches when #3 or #7 satisfies the operator.
                    IConditionOperation operation = OperationFactory.makeOperation(Operator.getOperator(form.getOpe()), null);
                    if (operation != null) {
                        boolean formContain = false;
                        for (int filterField : form.getFilterArray()) {
                            List<Object> values = new ArrayList<Object>();
                            // Field ids are read as "./#<id>"; "./<id>" would be an alias lookup.
                            Object fieldValue = parser.parse("./#" + filterField);
                            values.add(fieldValue);
                            // The extra arguments are either every element of form.values or the
                            // single form.value.
                            if (form.values != null) {
                                for (int i = 0; i < form.values.length(); i++) {
                                    // A bad element skips only that element; the comparison still
                                    // runs with the rest.
                                    try {
                                        values.add(form.values.get(i));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                values.add(form.value);
                            }

                            if (operation.isTrue(values))
                                formContain = true;
                        }

                        // One matching field is enough for the form; a form without fields
                        // excludes nothing.
                        if (!formContain && !form.getFilterArray().isEmpty())
                            contains = false;
                    }
                }
            }


            if (contains) {
                resFilter.add(mobyt);
            }

        }

        // Without sorts, the natural order from the copy is kept.
        if (requestTask.getRequest().getSorts() != null && requestTask.getRequest().getSorts().size() > 0) {
            Collections.sort(resFilter, new Comparator<MobytVo>() {
                @Override
                public int compare(MobytVo lhs, MobytVo rhs) {
                    int result = 0;
                    // Sorts are applied in order, and the first one giving a nonzero result
                    // decides. Values are compared as strings, so "10" sorts before "9".
                    for (SortActionVo sort : requestTask.getRequest().getSorts()) {
                        PathParser sortParser = new PathParser(contentAccessor);
                        // Each comparison repoints the shared accessor, first to lhs and then to
                        // rhs.
                        contentAccessor.setRelativeAccessor(new EntityContentAccessorFacade(lhs));
                        String value1 = sortParser.parseString("./" + sort.getFieldEntity());
                        contentAccessor.setRelativeAccessor(new EntityContentAccessorFacade(rhs));
                        String value2 = sortParser.parseString("./" + sort.getFieldEntity());

                        int compareTo = 0;
                        if (value1 != null) {
                            // Before direction is applied, a null value ranks below any non-null
                            // value.
                            compareTo = value2 != null ? value1.compareTo(value2) : 1;
                        } else if (value2 != null) {
                            compareTo = -1;
                        } // if both == null, no compare and compareTo remain 0

                        if (compareTo != 0) {
                            int direction = sort.getDirection();
                            // Direction 0 is treated as -1: "a" vs "b" gives a negative compareTo,
                            // which becomes positive, so "b" comes first. Other directions
                            // multiply the result as they are.
                            if (direction == 0)
                                direction = -1;

                            result = compareTo * direction;
                            break;
                        }
                    }
                    return result;
                }
            });
        }

        return resFilter;
    }

}
