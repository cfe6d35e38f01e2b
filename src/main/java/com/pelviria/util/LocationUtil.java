/*
 * Holds the device's latest location and a per-user key in static fields.
 * startFetchCurrentLocation builds the key from the logged user and seeds the location from the
 * last known network fix, falling back to GPS. It then asks SmartLocation for one fresh fix. Each
 * fix found is stored and pushed through MekaFireBase.updateCurrentLocation. The distance helpers
 * convert LatLng and GeoLocation to Location and format meters or kilometres.
 */
package com.pelviria.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.pelviria.MekaFireBase;
import com.pelviria.controller.SignInController;
import com.pelviria.model.MekaUser;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

public class LocationUtil {
	/**
	 * Not persisted; it stays null until a fix arrives, and readers such as AdsUtil.getAdRequest
	 * check for null.
	 */
	private static LatLng currentLocation = null;
	private static String locationKey = null;

	public static void startFetchCurrentLocation(Activity context) {
		MekaUser user = SignInController.getController().getLoggedUser();
		if (user != null) {
			// Key is uniqueId-gender-birthYear, for example "abc-1-1995". With no logged user, the
			// previous key is left in place.
			String key = user.getUniqueId() + "-"
					+ user.getGender()
					+ "-" + DateTimeUtil.getYearOfBirth(user.getBirthday());
			setLocationKey(key);
		}

		//get last location
		try {
			LocationManager locationManager = (LocationManager)
					context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null && PermissionUtils.isLocationPermissionGranted(context)) {
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					setCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
					MekaFireBase.getInstance().updateCurrentLocation();
				} else {
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						setCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
						MekaFireBase.getInstance().updateCurrentLocation();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// oneFix delivers a single update. It overwrites whatever the last-known lookup stored and
		// triggers another Firebase update.
		SmartLocation.with(context).location()
				.oneFix()
				.start(new OnLocationUpdatedListener() {

					@Override
					public void onLocationUpdated(Location location) {
						if (location != null) {
							setCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
							MekaFireBase.getInstance().updateCurrentLocation();
						}
					}
				});
	}

	public static LatLng getCurrentLocation() {
		return currentLocation;
	}

	public static void setCurrentLocation(LatLng location) {
		currentLocation = location;
	}

	public static String getLocationKey() {
		return locationKey;
	}

	public static void setLocationKey(String locationKey) {
		LocationUtil.locationKey = locationKey;
	}

	public static boolean isLocationTurnedOn(Context context) {
		return SmartLocation.with(context).location().state().locationServicesEnabled()
				&& SmartLocation.with(context).location().state().isAnyProviderAvailable();
	}


	/**
	 * Returns -1 when either end is null. distanceTo gives float meters, which the cast truncates.
	 */
	public static long getDistanceInMeters(Location loc1, Location loc2) {
		if (loc1 != null && loc2 != null) {
			return (long) loc1.distanceTo(loc2);
		}
		return -1;
	}

	/**
	 * Above 1000 m it shows truncated whole kilometres: 1999 gives "1km", 1000 gives "1000m", and
	 * a -1 sentinel gives "-1m".
	 */
	private static String converDistanceToString(long meters) {
		if (meters > 1000) {
			return (long) (meters / 1000.0f) + "km";
		}
		return meters + "m";
	}

	/**
	 * Unlike the LatLng and GeoLocation overloads, which return "" for a null end, this one yields
	 * "-1m".
	 */
	public static String getDistanceInString(Location loc1, Location loc2) {
		long distanceInMet = getDistanceInMeters(loc1, loc2);
		return converDistanceToString(distanceInMet);
	}

	public static String getDistanceInString(LatLng loc1, LatLng loc2) {
		String distance = "";
		if (loc1 != null && loc2 != null) {
			// Provider name is empty because only the coordinates matter for distanceTo.
			Location l1 = new Location("");
			l1.setLatitude(loc1.latitude);
			l1.setLongitude(loc1.longitude);

			Location l2 = new Location("");
			l2.setLatitude(loc2.latitude);
			l2.setLongitude(loc2.longitude);
			distance = converDistanceToString(getDistanceInMeters(l1, l2));
		}
		return distance;
	}

	public static String getDistanceInString(GeoLocation loc1, GeoLocation loc2) {
		String distance = "";
		if (loc1 != null && loc2 != null) {
			Location l1 = new Location("");
			l1.setLatitude(loc1.latitude);
			l1.setLongitude(loc1.longitude);

			Location l2 = new Location("");
			l2.setLatitude(loc2.latitude);
			l2.setLongitude(loc2.longitude);
			distance = converDistanceToString(getDistanceInMeters(l1, l2));
		}
		return distance;
	}

	/**
	 * Same -1 sentinel as the Location overload when either end is null.
	 */
	public static long getDistanceInMeters(GeoLocation loc1, GeoLocation loc2) {
		long distance = -1;
		if (loc1 != null && loc2 != null) {
			Location l1 = new Location("");
			l1.setLatitude(loc1.latitude);
			l1.setLongitude(loc1.longitude);

			Location l2 = new Location("");
			l2.setLatitude(loc2.latitude);
			l2.setLongitude(loc2.longitude);
			distance = getDistanceInMeters(l1, l2);
		}
		return distance;
	}
}
