/*
 * Shows a date, time or date-and-time picker dialog, chosen by the mode string extra, with
 * optional min and max bounds and a starting value taken from the intent. The OK, Cancel, back and
 * touch-outside paths each set cancelActivity before the activity closes, and getResults reads the
 * pickers into one DateValueParcel, or returns nothing when cancelled. Time changes are clamped in
 * two ways. Time-only mode compares hour and minute against the bounds. Date-time mode sends both
 * date and time changes through synchronizeMinMaxDateTime, which compares the full calendar value
 * and snaps only the time back to the bound.
 */
package com.zenravel.core.ui.accessory;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zenravel.client.android.mobyk.object.elements.form.DatePickerElementVo;
import com.zenravel.core.ui.accessory.parcel.DateValueParcel;
import com.zenravel.core.ui.utils.CompatibilityUtils;
import com.zenravel.mobyk.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePickerAccessoryActivity extends AccessoryActivity {

	/**
	 * Either picker is null when the inflated layout lacks its id, as findViewById returns null
	 * then; every later use checks for null first.
	 */
	DatePicker dPicker;
	TimePicker tPicker;
	
	/**
	 * Optional bounds from the intent; null leaves that side unbounded in every check below.
	 */
	DateValueParcel minDate;
	DateValueParcel maxDate;	
	
	public Button send;
	public Button cancel;
		
	/**
	 * Set to true by Cancel, by cancelling the dialog and by the back key; getResults then returns
	 * an empty list.
	 */
	boolean cancelActivity = false;
	
		
	@Override	
	protected int getWidthLayout()
		{
		return LayoutParams.MATCH_PARENT;
		}
	
		
	@Override
	protected int getHeightLayout()
		{
		return LayoutParams.MATCH_PARENT;
		}
	
	
	@Override
	public void onCreate(Bundle icicle)
		{
		super.onCreate(icicle);
				
		String dateMode = getIntent().getStringExtra(INTENT_EXTRA_STRING_PARAMS_1);
		minDate = getIntent().getParcelableExtra(INTENT_EXTRA_PARCELABLE_PARAMS_1);
		maxDate = getIntent().getParcelableExtra(INTENT_EXTRA_PARCELABLE_PARAMS_2);
		
	    // Only the first element is used, as the starting value.
	    ArrayList<DateValueParcel> values = getIntent().getParcelableArrayListExtra(INTENT_EXTRA_VALUES);
	    
	    layout_2.setBackgroundColor(0);
	    
	    View v = null;
	    
	    if(DatePickerElementVo.DATE_PICKER_TYPE_DATE_TIME.equals(dateMode))
	    	{
	    	v = getLayoutInflater().inflate(R.layout.dialog_datetimepicker, null);
	    	}
	    else if(DatePickerElementVo.DATE_PICKER_TYPE_TIME.equals(dateMode))
	    	{
	    	v = getLayoutInflater().inflate(R.layout.dialog_timepicker, null);
	    	}
	    else if(DatePickerElementVo.DATE_PICKER_TYPE_DATE.equals(dateMode))
	    	{
	    	v = getLayoutInflater().inflate(R.layout.dialog_datepicker, null);	    	
	    	}	    
	    	    
	    // Looked up whatever the mode, so the time picker of a date layout or the date picker of a
	    // time layout comes back null.
	    dPicker = (DatePicker) v.findViewById(R.id.dialog_datePicker);
	    tPicker = (TimePicker) v.findViewById(R.id.dialog_timePicker);
        
	    AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(v);
	    
	    if(dateMode.equals(DatePickerElementVo.DATE_PICKER_TYPE_TIME))
	    	{
	    	builder.setTitle("Time");
	    	}
	    else
	    	{
	    	builder.setTitle("Date");
	    	}
	    					
	    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() 
			{
	        public void onClick(DialogInterface dialog, int id) 
	        {
	        // Cleared explicitly so that OK always yields a result, even after an earlier cancel
	        // path set the flag.
	        cancelActivity = false;
	        DatePickerAccessoryActivity.this.validate();        
	        dialog.dismiss();
	        DatePickerAccessoryActivity.this.finish();
	        }
	        		        	        
	    });
	    
	     
	    
	     
	    builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() 
	    
	    	{
	        public void onClick(DialogInterface dialog, int id) 
	        {
	        cancelActivity = true;
	        DatePickerAccessoryActivity.this.validate();        
	        dialog.dismiss();
	        DatePickerAccessoryActivity.this.finish();
	        }
	        
	    	});
	       
	     
	    // Runs when the dialog is cancelled by the back key or, with setCanceledOnTouchOutside
	    // below, by a touch outside it; the dialog is already dismissed here, so only validate and
	    // finish are needed.
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
	    	{
			
			@Override
			public void onCancel(DialogInterface dialog) 
				{
				cancelActivity = true;
				
				DatePickerAccessoryActivity.this.validate();
		        DatePickerAccessoryActivity.this.finish();
				}
			});
	    
	    Dialog dialog = builder.create();
	    
	    
	    dialog.setCanceledOnTouchOutside(true);
	    
	    if(tPicker != null)
		    {
		    tPicker.setIs24HourView(true);
		    
		    // Time-only mode has no date to compare, so it clamps on hour and minute alone;
		    // date-time mode compares whole calendar values instead.
		    if(dateMode.equals(DatePickerElementVo.DATE_PICKER_TYPE_TIME))
		    	{
		    	tPicker.setOnTimeChangedListener(new TimeListener());
			    }
		    
		    if(dateMode.equals(DatePickerElementVo.DATE_PICKER_TYPE_DATE_TIME))
		    	{
		    	tPicker.setOnTimeChangedListener(new DateTimeListener());		    	
			    }
		    }
	    
		if(dPicker != null)
		    {
			// Limits the selectable days; the time within the boundary days is handled by the
			// listeners.
			CompatibilityUtils.datePickerSetMinMaxDate(dPicker, minDate, maxDate);
			
			if(dateMode.equals(DatePickerElementVo.DATE_PICKER_TYPE_DATE_TIME))
		    	{
				Calendar calenderMin = null;
				
				if(minDate != null)
					{
					calenderMin = minDate.getGregorianCalendar();
					}
				
				Calendar calendarMax = null;
				
				if(maxDate != null)
					{
					calendarMax = maxDate.getGregorianCalendar();
					}
				
				// Re-init with the current date only to attach the listener, which gets the bounds
				// as calendars so its superclass can apply its own min and max handling.
				dPicker.init(dPicker.getYear(), dPicker.getMonth(), dPicker.getDayOfMonth(), new TimeDateListener(calenderMin, calendarMax));
												
			    }
		    }
		
		// Runs after the listeners are attached, so the starting value goes through the same
		// clamping as user edits.
		if((values != null) && (values.size() > 0))
			{
			DateValueParcel selected = values.get(0);
			if(dPicker != null)
				{
				dPicker.updateDate(selected.getYear(), selected.getMonth(), selected.getDay());
				}
			
			if(tPicker != null)
				{
				tPicker.setCurrentHour(selected.getHour());
				tPicker.setCurrentMinute(selected.getMinute());
				}
			}
		
		
	    dialog.show();
		}
	
	
	/**
	 * Example with min at day D 09:30: choosing D 08:00 is before min, so the time snaps to 09:30,
	 * while D+1 08:00 passes unchanged; only hour and minute are reset, never the date.
	 */
	private void synchronizeMinMaxDateTime(int year, int month, int day, int hourOfDay, int minute)
		{
		if(tPicker != null)
			{					
			// The seconds and milliseconds of the current time stay in newDate, since set() only
			// replaces the five given fields.
			Calendar newDate = Calendar.getInstance();
			newDate.set(year, month, day, hourOfDay, minute);
			
			if(minDate != null)
		     	{
		     	Calendar minCalendar = minDate.getGregorianCalendar();
		     	if(newDate.before(minCalendar))
		     		{
		     		tPicker.setCurrentHour(minDate.getHour());
		     		tPicker.setCurrentMinute(minDate.getMinute());
		     		}
		     	}
		    
			if(maxDate != null)
		     	{
		     	Calendar maxCalendar = maxDate.getGregorianCalendar();
		     	if(newDate.after(maxCalendar))
		     		{
		     		tPicker.setCurrentHour(maxDate.getHour());
		     		tPicker.setCurrentMinute(maxDate.getMinute());
		     		}
		     	}	
		     
		    }	
		}
	
	
	/**
	 * Fields of a picker absent from the layout are left unset on the parcel.
	 */
	@Override
	protected ArrayList<Parcelable> getResults()
		{
		DateValueParcel dateParcel = new DateValueParcel();
		
		if(dPicker != null)
			{
			dateParcel.setYear(dPicker.getYear());
			dateParcel.setMonth(dPicker.getMonth());
			dateParcel.setDay(dPicker.getDayOfMonth());
			}
		
		if(tPicker != null)
			{
			// getHour and getMinute exist from API 23; older versions only have the getCurrent
			// variants.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) 
		    	{
			    dateParcel.setHour(tPicker.getHour());
			    dateParcel.setMinute(tPicker.getMinute());
			    } 
			else 
				{
			    dateParcel.setHour(tPicker.getCurrentHour());
			    dateParcel.setMinute(tPicker.getCurrentMinute());
			    		    
			    }			
			}
		
		ArrayList<Parcelable> result = new ArrayList<Parcelable>();		
		if(cancelActivity == false)
			{
			result.add(dateParcel);
			}
					
		return result;		
		}
	
	
	/**
	 * Marks the result as cancelled before the default back handling closes the activity.
	 */
	@Override
	public void onBackPressed()
		{
		cancelActivity = true;
		super.onBackPressed();
		}
	
	
	/**
	 * Compares against the bounds' hour and minute only, ignoring their date. Example with max
	 * 18:15: 19:05 has its hour set to 18; 18:40 has its minute set to 15.
	 */
	private class TimeListener implements TimePicker.OnTimeChangedListener
		{
	
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
			{
			if(maxDate != null)
				{
				if(hourOfDay > maxDate.getHour())
					{
					view.setCurrentHour(maxDate.getHour());				
					}
				
				// Uses the incoming hour, so a minute overflow in an hour that was just clamped is
				// caught on the next change callback.
				if((hourOfDay == maxDate.getHour()) && (minute > maxDate.getMinute()))
					{
					view.setCurrentMinute(maxDate.getMinute());				
					}
				}
			
			if(minDate != null)
				{
				if(hourOfDay < minDate.getHour())
					{
					view.setCurrentHour(minDate.getHour());				
					}
				
				if((hourOfDay == minDate.getHour()) && (minute < minDate.getMinute()))
					{
					view.setCurrentMinute(minDate.getMinute());				
					}	
				}
			}
		}
	
	
	/**
	 * Pairs the new time with the date currently shown in the date picker.
	 */
	private class DateTimeListener implements TimePicker.OnTimeChangedListener
		{
	
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
			{
			if(dPicker != null)
				{					
				synchronizeMinMaxDateTime(dPicker.getYear(), dPicker.getMonth(), dPicker.getDayOfMonth(), hourOfDay, minute);
				}
			}
		}

	
	private class TimeDateListener extends com.zenravel.client.android.mobyk.utils.CompatibilityUtils.MinMaxDateChangedListener
		{
		public TimeDateListener(Calendar minCalendar, Calendar maxCalendar)
			{
			super(minCalendar, maxCalendar);			
			}

		
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day)
			{
			// Runs the superclass handling first, then checks the time against the new date.
			super.onDateChanged(view, year, month, day);
			
			if(tPicker != null)
				{					
				synchronizeMinMaxDateTime(year, month, day, tPicker.getCurrentHour(), tPicker.getCurrentMinute());
				}			
			}
		}
	}
