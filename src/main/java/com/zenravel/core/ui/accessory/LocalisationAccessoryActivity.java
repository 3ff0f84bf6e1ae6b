/*
 * Lets the user pick a place on a map, by typing an address, tapping a my-location button, or
 * dragging the marker, and returns the chosen Address. The map loads asynchronously. onCreate adds
 * the map fragment into layout_2 and requests the map. onMapReady then configures the map, builds
 * the overlay views and preselects either the first address passed in the intent or the device
 * position. Every geocoder lookup asks for at most one match, and the current pick is kept in
 * actualPoint, which getResults reads.
 */
package com.zenravel.core.ui.accessory;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.client.android.mobyk.utils.SizeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class  LocalisationAccessoryActivity extends AccessoryActivity implements OnMapReadyCallback 
	{
	private final static String TAG = "LocalisationActivity";
	
	private SupportMapFragment mMapFragment;
	private GoogleMap map;
	private Button myLocationButton;
	private Button submitButton;
	private EditText searchBar;
	
	private Geocoder myGeocoder;	
	/**
	 * Last chosen address; null until a lookup succeeds, and left unchanged when a lookup fails or
	 * finds nothing.
	 */
	private Address actualPoint;
	
	GeoPositionManager geoPosition;
		
	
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
				
		// Its location updates are stopped in onDestroy.
		geoPosition = new GeoPositionManager();
		
	    myGeocoder = new Geocoder(this);
	    
	    layout_2.setId(69);//Un id est obligatoire pour intégrer un Fragement
	    
	    mMapFragment = SupportMapFragment.newInstance();
	    // onMapReady is the callback; the overlay views and the first selection all wait for it.
	    mMapFragment.getMapAsync(this);	    
	    
	    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
	    fragmentTransaction.add(layout_2.getId(), mMapFragment, "test");
	    fragmentTransaction.commit();
		}
	
	
	/**
	 * Sizes are scaled by SizeUtils from layout units, except the submit button's bottom margin.
	 */
	private void addSubViews()
		{
		View bg = new View(this);
		// Half-transparent white strip, 42 units high, across the top behind the search bar.
		bg.setBackgroundColor(Color.argb(128, 255, 255, 255));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SizeUtils.getScreenWidth(this), SizeUtils.getOptimalHeight(this, 42));
		layout_2.addView(bg, params);
		
		/*Search Bar*/
		searchBar = new EditText(this);
		searchBar.setSingleLine();
		searchBar.setTextColor(Color.DKGRAY);
		searchBar.setOnKeyListener(new View.OnKeyListener()
			{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
				{
				// Searches only on key-down, so one Enter press, which also sends a key-up, runs a
				// single search.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
					{
					executeSearch();
					return true;
				    }
				
				return false;
				}
			});
		
		float spacingH = SizeUtils.getOptimalWidth(this, 4);
		
		// Width is the screen minus 4 units of margin on each side, matching leftMargin below.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(SizeUtils.getScreenWidth(this)-2*spacingH), SizeUtils.getOptimalHeight(this, 38));
		params1.topMargin = SizeUtils.getOptimalHeight(this, 4);
		params1.leftMargin = (int) spacingH;
		
		layout_2.addView(searchBar, params1);
		/*End Search Bar*/
		
		/*Set My Location Button*/
		if(PropertiesUtil.useGeoLocalisation(this) == true)
			{
			myLocationButton = new Button(this);		
			CompatibilityUtils.setDrawable(myLocationButton, new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), getResources().getIdentifier("user_position_button_2", "drawable", this.getPackageName()))));
			myLocationButton.setOnClickListener(new View.OnClickListener() 
				{
				
				@Override
				public void onClick(View v) 
					{
					searchNearMe();
					}
				});
			
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(SizeUtils.getOptimalWidth(this, 37), SizeUtils.getOptimalHeight(this, 37));
			// A top margin of 52 places the button just below the 42-unit strip.
			params2.topMargin = SizeUtils.getOptimalHeight(this, 52);
			params2.rightMargin = SizeUtils.getOptimalWidth(this, 5);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			layout_2.addView(myLocationButton, params2);
			}		
		/*End Set My Location Button*/
		
		/*Button Submit*/		
		submitButton = new Button(this);
		
		CompatibilityUtils.setDrawable(submitButton, new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), getResources().getIdentifier("submit", "drawable", this.getPackageName()))));
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(SizeUtils.getOptimalWidth(this, 285), SizeUtils.getOptimalHeight(this, 45));
		// A raw pixel value, unlike the scaled margins around it.
		params2.bottomMargin = 90;		
		params2.leftMargin = SizeUtils.getOptimalWidth(this, 17);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		submitButton.setOnClickListener(new View.OnClickListener() 
			{
			@Override
			public void onClick(View v) 
				{
				terminateChoice();
				}
			});
		submitButton.setText("SELECT THIS LOCATION");
		submitButton.setTextColor(0xFFFFFFFF);
		
		layout_2.addView(submitButton, params2);
		/*End Button Submit*/	
		}
	
	
	@Override
	public void onDestroy()
		{
		geoPosition.stopUpdateLocalisation();
		super.onDestroy();
		}
	
	
	/**
	 * Does nothing when the list is null or empty or the map is not ready yet; otherwise it
	 * replaces all markers with one draggable marker and zooms to level 18.
	 */
	private void selectAddress(List<Address> addr)
		{
		if(addr != null && addr.size() > 0 && this.getMap() != null)
		 	{
			actualPoint = addr.get(0);//We take the first corresponding address
			
			this.getMap().clear();
			LatLng point = new LatLng(actualPoint.getLatitude(), actualPoint.getLongitude());			
			this.getMap().addMarker(new MarkerOptions().position(point).draggable(true));
			this.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(point, 18));
			}
		}
	
	
	private void executeSearch()
		 {
		 try
			 {
			 // Geocoding can throw IOException, for example without a network; it is logged and
			 // the current selection stays.
			 List<Address> adr = myGeocoder.getFromLocationName(searchBar.getText().toString(), 1);
			 selectAddress(adr);			 
			 }
		 catch (IOException e)
			 {
			Log.e(TAG, "[executeSearch] Failed to execute search", e);				 
			 }
		}
	
	
	 private void searchNearMe()
		 {
		 // Checked again here because onMapReady calls this method directly, not only through the
		 // button.
		 if(PropertiesUtil.useGeoLocalisation(this) == true)
			 {
			 try
				 {
				 Location loc = GeoPositionManager.getActualLocation();
				 
				 // No known position means no selection change.
				 if(loc != null)
					 {
					 List<Address> adr = myGeocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
					 selectAddress(adr);					 
					 }				 
				 }
			 catch (IOException e)
				 {
				 Log.e(TAG, "[searchNearMe] Failed to search near me", e);
				 }			 
			 }
		 }
	 
	 
	 @Override	 
	 protected ArrayList<Parcelable> getResults()
	 	{
		// Empty when nothing was chosen; otherwise holds exactly the one Address.
		ArrayList<Parcelable> results = new ArrayList<Parcelable>();
		if(actualPoint != null)
			{
			results.add(actualPoint);
			}
		return results;
	 	}
	 
	 
	 @Override
	public void onMapReady(GoogleMap map) 
		{
		this.map = map;	
			
		// The overlay views and the preselection below still run when the map is null, but
		// selectAddress then does nothing.
		if(map != null)
			{			
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setCompassEnabled(false);
						
			// The "my location" layer needs a location permission; search and selection work without it
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) 
				{
				map.setMyLocationEnabled(PropertiesUtil.useGeoLocalisation(this));
			  	}
			
			map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() 
				{
				@Override
				public void onMarkerDragStart(Marker marker) 
					{
					}
							
				@Override
				public void onMarkerDragEnd(Marker marker) 
					{
					// Reverse-geocodes the drop point; the marker stays where it was dropped, and
					// only actualPoint changes to the nearest matching address.
					LatLng loc = marker.getPosition();
					if(loc != null)
						{
						try
							{
							List<Address> addr = myGeocoder.getFromLocation(loc.latitude, loc.longitude, 1);
							
							if(addr != null && addr.size() > 0)
							 	{
								actualPoint = addr.get(0);//We take the first corresponding address								
							 	}
							}
						catch (IOException e)
							{
							Log.e(TAG, "[onMarkerDragEnd] Failed to update point", e);
							}						
						}
					}
				
				@Override
				public void onMarkerDrag(Marker marker) 
					{
					}
				});
			}
		
		addSubViews();
		
		// Addresses passed in take precedence over the device position.
		List<Address> values = this.getIntent().getParcelableArrayListExtra(INTENT_EXTRA_VALUES);
		
		if((values != null) && (values.size() > 0))
			{
			selectAddress(values);
			}
		else
			{
			searchNearMe();
			}
		}
	 
	 
	 /**
	  * Null until onMapReady has stored the map.
	  */
	 public GoogleMap getMap() 
		 {
		return map;
		 }
	 }
