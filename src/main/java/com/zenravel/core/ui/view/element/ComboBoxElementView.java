/*
 * Shows a form row whose value is a list of ItemReferentielVo items, taken from a reference list
 * or from entity records, and keeps that list in actualValues. Content set in code, such as the
 * value path that drawElement reads, goes through setValueContent and is resolved against the item
 * source into actualValues. A pick from the accessory activity arrives through setSelected
 * instead. Both paths refresh the label and notify the optional update listener, but only a user
 * pick also publishes an ON_USER_CHANGED_VALUE event. After a user pick, the userEdited flag makes
 * setValueContent ignore content set in code until resetContent clears the flag.
 */
package com.zenravel.core.ui.view.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.Log;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.elements.ElementProviderVo;
import com.zenravel.client.android.mobyk.object.elements.form.ComboBoxElementVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;
import com.zenravel.client.android.mobyk.services.referentiels.ReferentielsProxy;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementEvent;
import com.zenravel.core.ui.accessory.ComboBoxAccessoryActivity;
import com.zenravel.core.ui.view.element.accessory.AbstractAccessoryRowFormElementView;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.context.accessor.IEntitiesContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ComboBoxElementView extends AbstractAccessoryRowFormElementView {

	private static final String TAG = "ComboBoxElementView";
	/**
	 * Null means no selection was resolved, while an empty list means the content resolved to no
	 * items. The label, the JSON array and the uid string are all built from this list.
	 */
	protected List<ItemReferentielVo> actualValues;
	/**
	 * Set only by setSelected. While it is true, setValueContent returns without doing anything,
	 * so refreshed content cannot overwrite the user's choice. Only resetContent clears it.
	 */
	protected boolean userEdited = false;

	public interface OnComboBoxUpdatedListener {
		public void onUpdated(List<ItemReferentielVo> actualValues);
	}

	/**
	 * Optional. It is called with the new list, which may be null, after setValueContent or
	 * setSelectedReferentiels changes actualValues.
	 */
	OnComboBoxUpdatedListener onComboBoxUpdated;

	/**
	 * Only the constructor taking an activity and a VO can be used; this one calls the base
	 * constructor and then always throws.
	 */
	public ComboBoxElementView(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}

	public ComboBoxElementView(IMobyActivity mobyActivity, ComboBoxElementVo elementVo) {
		super(mobyActivity, elementVo);
	}

	@Override
	public boolean containTag(String tag) {
		// $ALL and $COMBOBOX act as wildcard tags, matched in addition to the element's own tags.
		return "$ALL".equals(tag) || "$COMBOBOX".equals(tag) || getTags().contains(tag);
	}

	public ComboBoxElementVo getComboBoxElementVo() {
		return (ComboBoxElementVo) elementVo;
	}

	public void drawElement() {
		super.drawElement();

		// The element's locales are set on the accessor before the value path is resolved. With no
		// value path, null is passed, and setValueContent turns that into an empty selection.
		PathParser pathParser = new PathParser(getMobyContext().getContentAccessor());
		pathParser.getContentAccessor().setLocales(getElementVo().getLocales());
		if (getComboBoxElementVo().getValuePath() != null) {
			setValueContent(pathParser.parseContentPath(getComboBoxElementVo().getValuePath()));
		} else {
			setValueContent(null);
		}

	}

	public TextView getValueLabel() {
		return value;
	}

	protected void updateValueLabel() {
		PathParser pathParser = new PathParser(getMobyContext().getContentAccessor());
		pathParser.getContentAccessor().setLocales(getElementVo().getLocales());

		// The prompt is shown first and is replaced only when at least one non-null item exists.
		// Names are joined with ", ", so items named A and B show "A, B".
		if (getComboBoxElementVo().getPromptPath() != null) {
			value.setText(pathParser.parseStringContentPath(getComboBoxElementVo().getPromptPath()));
		} else {
			value.setText("");
		}
		if (actualValues != null) {
			StringBuilder valueStr = null;
			for (ItemReferentielVo reference : actualValues) {
				if (reference != null) {
					if (valueStr == null) {
						valueStr = new StringBuilder(reference.getName());
					} else {
						valueStr.append(", ").append(reference.getName());
					}
				}
			}

			if (valueStr != null) {
				value.setText(valueStr.toString());
			}
		}
	}

	/**
	 * Returns null, not an empty array, when nothing is selected. getContent returns this array
	 * for VALUE.
	 */
	public JSONArray getArrayContent() {
		JSONArray json = null;
		if (actualValues != null && actualValues.size() > 0) {
			json = new JSONArray();
			for (ItemReferentielVo reference : actualValues) {
				json.put(reference.getUid());
			}
		}
		return json;
	}

	public void setImage(Bitmap img) {
	}

	/**
	 * Receives the accessory activity's result and drops any entry that is not an
	 * ItemReferentielVo. It marks the value as user-edited before storing it, so later
	 * setValueContent calls are ignored.
	 */
	public void setSelected(ArrayList<Parcelable> newValues) {
		userEdited = true;
		ArrayList<ItemReferentielVo> referentiels = new ArrayList<ItemReferentielVo>();
		for (Parcelable item : newValues) {
			if (item instanceof ItemReferentielVo) {
				referentiels.add((ItemReferentielVo) item);
			}
		}
		setSelectedReferentiels(referentiels);
	}

	/**
	 * Stores the given list itself, without copying it. It then refreshes the label, notifies the
	 * listener and publishes ON_USER_CHANGED_VALUE with the list under the key "value". It does
	 * not set userEdited; only setSelected does.
	 */
	public void setSelectedReferentiels(List<ItemReferentielVo> referentiels) {

		actualValues = referentiels;
		updateValueLabel();

		if (onComboBoxUpdated != null) {
			onComboBoxUpdated.onUpdated(actualValues);
		}

		ElementEvent evtElem = new ElementEvent(EventTypeEnum.ON_USER_CHANGED_VALUE.getValue(), this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("value", actualValues);

		this.getEventHandler().publish(evtElem, params);
	}

	/**
	 * Returns a new list, so callers cannot change actualValues through it. It is null when
	 * actualValues is null and empty when the selection is empty.
	 */
	public ArrayList<Parcelable> getActualValues() {
		ArrayList<Parcelable> result = null;
		if (actualValues != null) {
			result = new ArrayList<Parcelable>();
			result.addAll(actualValues);
		}
		return result;
	}

	public boolean isMultiChoice() {
		return getComboBoxElementVo().isMulti();
	}

	public int getRequestCode() {
		return 67;
	}

	public Class<?> getAccessoryActivityClass() {
		return ComboBoxAccessoryActivity.class;
	}

	public OnComboBoxUpdatedListener getOnComboBoxUpdated() {
		return onComboBoxUpdated;
	}

	public void setOnComboBoxUpdated(OnComboBoxUpdatedListener onComboBoxUpdated) {
		this.onComboBoxUpdated = onComboBoxUpdated;
	}

	/**
	 * Joins the uids with ", ", so uids u1 and u2 give "u1, u2". It returns "" both when
	 * actualValues is null and when it is empty.
	 */
	public String getStringContent() {
		String result = "";
		if (actualValues != null) {
			StringBuilder temp = null;
			for (ItemReferentielVo reference : actualValues) {
				if (temp == null) {
					temp = new StringBuilder(reference.getUid());
				} else {
					temp.append(", ").append(reference.getUid());
				}
			}
			if (temp == null) {
				temp = new StringBuilder();
			}
			result = temp.toString();
		}
		return result;
	}

	/**
	 * Only VALUE is supported; every other property yields null.
	 */
	public Object getContent(ElementContentTypeEnum property) {
		Object result = null;
		switch (property) {
		case VALUE:
			result = getArrayContent();
			break;

		default:
			break;
		}

		return result;
	}

	/**
	 * Clears userEdited before setting empty content, so setValueContent accepts content again.
	 */
	public void resetContent(ElementContentTypeEnum contentTypeEnum) {
		userEdited = false;
		setContent("", contentTypeEnum);
	}

	public Object getDefaultContent() {
		return getContent(ElementContentTypeEnum.VALUE);
	}

	@SuppressWarnings("unchecked")
	public void setValueContent(Object content) {
		// The whole method is skipped once the user has picked a value.
		if (!userEdited) {
			// Entity maps and single entity records are first converted to item lists. After this,
			// null and List values go on to the lookup below, and any other type sets the
			// selection to null.
			if (content != null && Map.class.isAssignableFrom(content.getClass())) {
				content = convertToReferentiel((Map<String, MobytVo>) content);
			} else if (content != null && MobytVo.class.isAssignableFrom(content.getClass())) {
				content = convertEntityToReferentiel((MobytVo) content);
			}

			if (content == null || List.class.isAssignableFrom(content.getClass())) {
				// Items are looked up in the referentiel named by the element's referentielUid.
				// For an ENTITIES provider, a referentiel built from the entity variable replaces
				// that lookup result.
				ReferentielsProxy referentielsProxy = (ReferentielsProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.proxy.referentiels");
				ReferentielVo referentiel = referentielsProxy.getReferentiel(getComboBoxElementVo().getReferentielUid());
				if (getComboBoxElementVo().getProvider() != null && getComboBoxElementVo().getProvider().getType() == ElementProviderVo.ElementProviderType.ENTITIES) {
					referentiel = getEntitiesValues();
				}

				actualValues = new ArrayList<ItemReferentielVo>();
				if (content != null) {
					ItemReferentielVo ref;

					// String entries are uids and are kept only if the referentiel has them.
					// ItemReferentielVo entries are replaced by the referentiel's item with the
					// same uid, or kept unchanged when none matches. Other entry types are
					// ignored. For example, ["a","zz"] with only "a" known yields one item.
					for (Object obj : (List<Object>) content) {
						if (String.class.isAssignableFrom(obj.getClass())) {
							String refUid = (String) obj;
							ref = referentiel != null ? referentiel.getItemByUid(refUid) : null;
							if (ref != null) {
								actualValues.add(ref);
							}
						} else if (ItemReferentielVo.class.isAssignableFrom(obj.getClass())) {
							ref = null;
							if (referentiel != null) {
								ref = referentiel.getItemByUid(((ItemReferentielVo) obj).getUid());
							}
							if (ref != null) {
								actualValues.add(ref);
							} else {
								// On ajoute la valeur en brut
								actualValues.add((ItemReferentielVo) obj);
							}
						}

					}
				}
			} else {
				actualValues = null;
			}

			// Runs on both branches, so the label and the listener reflect the new state even when
			// it is null.
			updateValueLabel();
			if (onComboBoxUpdated != null) {
				onComboBoxUpdated.onUpdated(actualValues);
			}
		}

	}

	/**
	 * Builds a one-item list from a single entity record. The provider path's variable definition
	 * gives an entity field id, and that field's string value, together with the record and the
	 * provider's title path, produces the item. A JSON failure returns null, which setValueContent
	 * then treats as an empty selection.
	 */
	private List<ItemReferentielVo> convertEntityToReferentiel(MobytVo contentMobyt) {
		if (contentMobyt != null) {
			List<ItemReferentielVo> referentiel = new ArrayList<ItemReferentielVo>();

			IContentAccessor contentAccessor = getMobyContext().getContentAccessor();

			@SuppressWarnings("unchecked")
			VariableDefinitionVo launcherVar = contentAccessor.getContextContentAccessor().getVariableDefinitionByPath(getComboBoxElementVo().getProvider().getPath());
			try {
				referentiel.add(new ItemReferentielVo(ReferentielVo.convertToItemReferentiel(contentMobyt.getStringContentByFieldId(Integer.valueOf(launcherVar.getDefinition().getEntityFieldId())), contentMobyt, getComboBoxElementVo().getProvider().getTitlePath())));
				return referentiel;
			} catch (JSONException e) {
				Log.e(TAG, "[convertToReferentiel] failed", e);
			}

		}
		return null;
	}

	/**
	 * Makes one item per map key, but only for an ENTITIES provider; any other provider type
	 * yields an empty list. The order follows the map's key iteration. A JSON failure returns
	 * null, which setValueContent turns into an empty selection.
	 */
	private List<ItemReferentielVo> convertToReferentiel(Map<String, MobytVo> contentMobyt) {
		try {
			List<ItemReferentielVo> datas = new ArrayList<ItemReferentielVo>();
			if (getComboBoxElementVo().getProvider().getType() == ElementProviderVo.ElementProviderType.ENTITIES) {
				for (String uid : contentMobyt.keySet()) {
					datas.add(new ItemReferentielVo(ReferentielVo.convertToItemReferentiel(uid, contentMobyt.get(uid), getComboBoxElementVo().getProvider().getTitlePath())));
				}
			}

			return datas;
		} catch (JSONException e) {
			Log.e(TAG, "[convertToReferentiel] failed", e);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public void setDefaultContent(Object defaut) {
		setContent(defaut, ElementContentTypeEnum.VALUE);
	}

	@Override
	public ReferentielVo getReferentiel() {
		ReferentielVo result = null;
		switch (getComboBoxElementVo().getProvider().getType()) {
		case REFERENTIEL:
			result = getReferentielValues();
			break;
		case ENTITIES:
			result = getEntitiesValues();
			break;

		default:
			break;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private ReferentielVo getEntitiesValues() {
		try {
			if (getComboBoxElementVo().getProvider() != null && getComboBoxElementVo().getProvider().getType() == ElementProviderVo.ElementProviderType.ENTITIES) {
				IContentAccessor contentAccessor = getMobyContext().getContentAccessor();

				VariableDefinitionVo launcherVar = contentAccessor.getContextContentAccessor().getVariableDefinitionByPath(getComboBoxElementVo().getProvider().getPath());

				@SuppressWarnings("rawtypes")
				IEntitiesContentAccessor entities = (IEntitiesContentAccessor) contentAccessor.getContextContentAccessor().getValueInVariable(launcherVar);
				if (entities != null) {
					return new ReferentielVo(entities.getAll(), getComboBoxElementVo().getProvider().getTitlePath());
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "[getUid] Failed to get ref id", e);
		}
		return null;
	}

	/**
	 * Looks up the provider's refId, whereas setValueContent looks up the element's
	 * referentielUid.
	 */
	private ReferentielVo getReferentielValues() {
		ReferentielsProxy referentielsProxy = (ReferentielsProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.proxy.referentiels");
		return referentielsProxy.getReferentiel(getComboBoxElementVo().getProvider().getRefId());
	}

}
