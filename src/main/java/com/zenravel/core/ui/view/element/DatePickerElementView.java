/*
 * Shows a form row holding a single date, kept as a DateValueParcel in actualDate and displayed in
 * the element's configured format. The date can come from the value path in drawElement, from
 * string content through setValueContent and setDateContent, from setDate, or from the accessory
 * activity's result in setSelected; only setSelected publishes ON_USER_CHANGED_VALUE. Every change
 * goes through updateValueLabel, which also notifies the optional listener. The date mode and the
 * start and end dates resolved from their paths are exposed as parameters. Content is read back as
 * a string in the yyyy-MM-dd'T'HH:mm:ssZ pattern.
 */
package com.zenravel.core.ui.view.element;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.elements.form.DatePickerElementVo;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementEvent;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.core.ui.accessory.DatePickerAccessoryActivity;
import com.zenravel.core.ui.accessory.parcel.DateValueParcel;
import com.zenravel.core.ui.view.element.accessory.AbstractAccessoryRowFormElementView;
import com.zenravel.plugin.path.parser.PathParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DatePickerElementView extends AbstractAccessoryRowFormElementView implements ElementViewInterface {

	private static final String TAG = "DatePickerElementView";
	/**
	 * Null means no date is set. Each setter calls updateValueLabel afterwards so the label stays
	 * in step.
	 */
	protected DateValueParcel actualDate;

	public interface OnDatePickerUpdatedListener {
		public void onUpdated(DateValueParcel actualDate);
	}

	OnDatePickerUpdatedListener onDatePickerUpdated;

	/**
	 * Only the constructor taking an activity and a VO can be used; this one always throws after
	 * calling the base constructor.
	 */
	public DatePickerElementView(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}

	public DatePickerElementView(IMobyActivity mobyContext, DatePickerElementVo elementVo) {
		super(mobyContext, elementVo);
	}

	@Override
	public boolean containTag(String tag) {
		return "$ALL".equals(tag) || "$DATEPICKER".equals(tag) || getTags().contains(tag);
	}

	public OnDatePickerUpdatedListener getOnDatePickerUpdated() {
		return onDatePickerUpdated;
	}

	public void setOnDatePickerUpdated(OnDatePickerUpdatedListener onDatePickerUpdated) {
		this.onDatePickerUpdated = onDatePickerUpdated;
	}

	public DatePickerElementVo getDatePickerElementVo() {
		return (DatePickerElementVo) elementVo;
	}

	public void drawElement() {
		super.drawElement();

		PathParser pathParser = new PathParser(getMobyContext().getContentAccessor());
		pathParser.getContentAccessor().setLocales(getElementVo().getLocales());
		String dateString = null;
		if (getDatePickerElementVo().getValuePath() != null) {
			dateString = pathParser.parseStringContentPath(getDatePickerElementVo().getValuePath());
		}

		// A null resolved value keeps any earlier date instead of clearing it, but the label is
		// refreshed either way.
		if (dateString != null) {
			actualDate = new DateValueParcel(dateString);
		}

		updateValueLabel();
	}

	public Date getDate() {
		if (actualDate != null) {
			return actualDate.getGregorianCalendar().getTime();
		} else {
			return null;
		}
	}

	public void setDate(Date date) {
		if (date != null) {
			actualDate = new DateValueParcel(date);
		} else {
			actualDate = null;
		}

		updateValueLabel();
	}

	/**
	 * This is the only place that notifies the listener, so every date change reaches it,
	 * including clearing the date to null.
	 */
	protected void updateValueLabel() {
		if (actualDate != null) {
			value.setText(actualDate.getFormatedValue(getDatePickerElementVo().getContentDateFormat()));
		} else {
			value.setText("");
		}

		if (onDatePickerUpdated != null) {
			onDatePickerUpdated.onUpdated(actualDate);
		}
	}

	public int getRequestCode() {
		return 67;
	}

	public Class<?> getAccessoryActivityClass() {
		return DatePickerAccessoryActivity.class;
	}

	/**
	 * Takes the first parcel from the accessory result and casts it to DateValueParcel. An empty
	 * list changes nothing and publishes no event.
	 */
	public void setSelected(ArrayList<Parcelable> newValues) {
		if (newValues.size() > 0) {
			actualDate = (DateValueParcel) newValues.get(0);
			updateValueLabel();
			ElementEvent evtElem = new ElementEvent(EventTypeEnum.ON_USER_CHANGED_VALUE.getValue(), this);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("value", actualDate);

			this.getEventHandler().publish(evtElem, params);
		}
	}

	public ArrayList<Parcelable> getActualValues() {
		ArrayList<Parcelable> result = null;
		if (actualDate != null) {
			result = new ArrayList<Parcelable>();
			result.add(actualDate);
		}
		return result;
	}

	/**
	 * This is the same mode string that setDateContent compares with DATE_PICKER_TYPE_TIME.
	 */
	public String getStringParams1() {
		return getDatePickerElementVo().getModeDate();
	}

	/**
	 * Resolves the start-date path into a parcel, or returns null when the path resolves to null;
	 * getParcelableParams2 does the same for the end date.
	 */
	public Parcelable getParcelableParams1() {
		PathParser pathParser = new PathParser(getMobyContext().getContentAccessor());
		pathParser.getContentAccessor().setLocales(getElementVo().getLocales());
		String dateString = pathParser.parseStringContentPath(getDatePickerElementVo().getStartDatePath());
		DateValueParcel result = null;

		if (dateString != null) {
			result = new DateValueParcel(dateString);
		}

		return result;
	}

	public Parcelable getParcelableParams2() {
		PathParser pathParser = new PathParser(getMobyContext().getContentAccessor());
		pathParser.getContentAccessor().setLocales(getElementVo().getLocales());
		String dateString = pathParser.parseStringContentPath(getDatePickerElementVo().getEndDatePath());
		DateValueParcel result = null;

		if (dateString != null) {
			result = new DateValueParcel(dateString);
		}

		return result;
	}

	public String getDateContent() {
		// Returns an empty string, not null, when no date is set.
		return actualDate != null ? actualDate.getFormatedValue("yyyy-MM-dd'T'HH:mm:ssZ") : "";
	}

	public void setDateContent(String dataString) {
		if (dataString != null && !dataString.isEmpty()) {
			// In time mode the string is parsed with the HH:mm:ss pattern, for example "14:30:00";
			// otherwise the parcel's default parsing is used. A null or empty string clears the
			// date.
			if (getDatePickerElementVo().getModeDate().equals(DatePickerElementVo.DATE_PICKER_TYPE_TIME)) {
				actualDate = new DateValueParcel(dataString, "HH:mm:ss");
			} else {
				actualDate = new DateValueParcel(dataString);
			}

		} else {
			actualDate = null;
		}

		updateValueLabel();
	}

	public Object getContent(ElementContentTypeEnum property) {
		Object result = null;
		switch (property) {
		case VALUE:
			result = getDateContent();
			break;

		default:
			break;
		}

		return result;
	}

	public void resetContent(ElementContentTypeEnum contentTypeEnum) {
		// Unlike the combo box, there is no user-edit flag to clear. The empty string is the value
		// that setDateContent treats as no date.
		setContent("", contentTypeEnum);
	}

	public Object getDefaultContent() {
		return getContent(ElementContentTypeEnum.VALUE);
	}

	public void setValueContent(Object value) {
		// Null and strings are accepted. Any other type only logs an error and leaves the date
		// unchanged.
		if (value == null || String.class.isAssignableFrom(value.getClass())) {
			setDateContent((String) value);
		} else {
			Log.e(TAG, "[setContent ] Content Type value must be a String");
		}
	}

	public void setDefaultContent(Object value) {
		this.setContent(value, ElementContentTypeEnum.VALUE);
	}

}
