/*
 * Works out the device's city once and caches it in the static city field and in a string
 * preference stored under cityKey. startLocating first reuses a stored value; otherwise it picks a
 * coarse, low-power provider and either uses the last known fix or registers locationListener for
 * one update, passing the location to resolveCity. resolveCity reverse-geocodes with the platform
 * Geocoder and stores the sub-admin area of a Philippine address. When the geocoder returns
 * nothing, throws, or reports a non-English locale, a worker thread falls back to
 * requestCityByLatLng, which queries the Google Maps geocode web service and parses the JSON with
 * Gson into the model classes. startLocating must run first, because it sets appContext, geocoder
 * and locationManager, which both lookups use.
 */
package location.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.dorvalia.comment.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import melrarix.hyperplayer.DeviceUtil;
import melrarix.hyperplayer.DigitScanByCountryActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

import location.model.AddressModel;
import location.model.ListModel;
import location.model.ResultModel;

public class LocationUtils {
	private static final String TAG = "LocationUtils";
	/**
	 * Set only by startLocating and used by both lookups for the preference write, so neither
	 * lookup can store a city before startLocating has run.
	 */
	private static Context appContext;
	private static String cityKey = "City";

	// 获取某个经纬度对应的地址信息
	private static Geocoder geocoder;
	/**
	 * Stays null if startLocating returns early with a stored city; the listener and stopLocating
	 * check for that.
	 */
	private static LocationManager locationManager;
	/**
	 * Replaced in startLocating by the best enabled provider, and reset to the network provider
	 * when none qualifies.
	 */
	private static String provider = LocationManager.NETWORK_PROVIDER;

	/**
	 * Written by resolveCity before geocoding and read later by getCoordinates and by the fallback
	 * threads; both values stay 0.0 until the first fix.
	 */
	private static double latitude;// 维度
	private static double longitude;// 经度

	/**
	 * Written from the listener callback and from worker threads, so a reader may see null before
	 * any lookup, "" after a failed one, or a name.
	 */
	public static String city = null;

	/**
	 * Joins the last resolved pair with a pipe, e.g. 14.5 and 121.0 give "14.5|121.0".
	 */
	public static String getCoordinates() {
		return latitude + "|" + longitude;
	}

	/**
	 * Makes a blocking network request, and the code here calls it only from worker threads.
	 * Returns null when the URL is malformed and "" when the body is empty or does not start with
	 * an ASCII character. Otherwise it returns the long_name of the last
	 * administrative_area_level_2 component of the first result, or "" when there is none. IO and
	 * JSON errors are logged and also give "".
	 */
	public static String requestCityByLatLng(String latLtd, String latLng) {
		String city = "";
		// The two strings are inserted as given, and language=EN asks for English names.
		String url = String.format(
				"https://maps.google.com/maps/api/geocode/json?latlng=%s,%s&language=EN&sensor=false", latLtd, latLng);
		URL myUrl = null;
		try {
			myUrl = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}

		// The debug log opened here is closed at the end of the method.
		if (DigitScanByCountryActivity.isDebugMode) {
			DigitScanByCountryActivity.open(DeviceUtil.mytvPath + "log_location.txt");
		}

		try {
			Logger.logInfo(TAG, "GetAddr url:" + url);
			URLConnection connection = myUrl.openConnection();
			if (connection != null) {
				// Reads the whole response as UTF-8 into one string; line breaks are dropped
				// because readLine strips them.
				InputStreamReader isr = new InputStreamReader(connection.getInputStream(), "UTF-8");
				// 构造一个缓冲区
				BufferedReader bufferedReader = new BufferedReader(isr);
				StringBuffer resultBuffer = new StringBuffer();

				String line = "";
				try {
					while ((line = bufferedReader.readLine()) != null) {
						resultBuffer.append(line);
					}
				} finally {
					// Closing in finally releases the stream even when readLine throws.
					isr.close();
				}

				Logger.logInfo(TAG, "GetAddr data:" + resultBuffer.toString());
				if (DigitScanByCountryActivity.isDebugMode) {
					DigitScanByCountryActivity.save(resultBuffer.toString());
				}
				//非ASCII字符不进行解析
				if (resultBuffer.length() == 0 || resultBuffer.charAt(0) > 127) {
					// Callers assign this result straight to city, so an empty or non-ASCII body
					// clears any earlier value.
					return "";
				}
				// Gson fills the models by field name (results, address_components, long_name,
				// types, formatted_address) and ignores other JSON fields.
				ListModel listModel = new Gson().fromJson(resultBuffer.toString(), ListModel.class);

				if (listModel != null && listModel.getResults() != null && listModel.getResults().size() > 0) {
					List<AddressModel> ModelAdds = listModel.getResults().get(0).getAddress_components();
					if (DigitScanByCountryActivity.isDebugMode) {
						DigitScanByCountryActivity
								.save("GetAddr 1###:" + listModel.getResults().size() + "\n");
						DigitScanByCountryActivity.save(
								"GetAddr addr:" + listModel.getResults().get(0).getFormatted_address() + "\n");
						DigitScanByCountryActivity.save("GetAddr 2###:" + ModelAdds.size() + "\n");
					}
					boolean isPH = false;
					for (AddressModel addressModel : ModelAdds) {
						// Only the first type of each component is compared; for example, types
						// ["country","political"] give "country".
						String type = addressModel.getTypes().get(0).toString();
						Logger.logInfo(TAG, "GetAddr ### " + type + " :" + addressModel.getLong_name());
						if (DigitScanByCountryActivity.isDebugMode) {
							DigitScanByCountryActivity
									.save("GetAddr ### " + type + " :" + addressModel.getLong_name() + "\n");
						}
						// A later matching component overwrites an earlier one.
						if ("administrative_area_level_2".equalsIgnoreCase(type)) {
							city = addressModel.getLong_name();
						} else if ("country".equalsIgnoreCase(type)) {
							if ("Philippines".equalsIgnoreCase(addressModel.getLong_name())) {
								isPH = true;
							}
						}
					}
					// The name is persisted only for Philippine results, but it is returned either
					// way.
					if (isPH) {
						DeviceUtil.putStringPref(appContext, cityKey, city);
					} else {
						Logger.logInfo(TAG, "is Not PH");
					}
				}
				Logger.logInfo(TAG, "GetAddr addr:" + city);
			} else {
				Logger.logInfo(TAG, "GetAddr connect:null");
			}

		} catch (IOException e) {
			Logger.logInfo(TAG, "GetAddr connect:" + e.toString());
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			Logger.logInfo(TAG, "GetAddr parse:" + e.toString());
			e.printStackTrace();
		}

		if (DigitScanByCountryActivity.isDebugMode) {
			DigitScanByCountryActivity.close();
		}
		return city;
	}

	/**
	 * The application context is kept instead of the caller's context so that the static field
	 * does not hold an activity.
	 */
	public static void startLocating(Context context) {
		appContext = context.getApplicationContext();
		String cityPref = DeviceUtil.getStringPref(appContext, cityKey);
		// A stored city ends the method before any location service is touched.
		if (cityPref != null && cityPref.length() > 0) {
			Logger.logInfo(TAG, "getCityBylocation city:" + cityPref);
			city = cityPref;
			return;
		}
		geocoder = new Geocoder(context.getApplicationContext(), Locale.US);
		// 获取到LocationManager对象
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		if (Build.VERSION.SDK_INT >= 23) {
			// Without coarse-location permission on API 23 and later, it returns silently and city
			// keeps its old value.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
				return;
			}
		}
		// 创建一个Criteria对象
		Criteria criteria = new Criteria();
		// 设置粗略精确度
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// 设置是否需要返回海拔信息
		criteria.setAltitudeRequired(false);
		// 设置是否需要返回方位信息
		criteria.setBearingRequired(false);
		// 设置是否允许付费服务
		criteria.setCostAllowed(false);
		// 设置低功耗
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		provider = locationManager.getBestProvider(criteria, true);
		Logger.logInfo(TAG, "provider:" + provider);
		if (provider == null)
			provider = LocationManager.NETWORK_PROVIDER;
		// A cached fix avoids waiting for an update; it is resolved on a new thread because the
		// geocoder call blocks.
		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String addr = resolveCity(location);
					// An empty result leaves city untouched; the fallback threads set it later by
					// themselves.
					if (addr != null && addr.length() != 0) {
						LocationUtils.city = addr;
					}
				}
			}).start();
		} else {
			// Asks for updates at least 6000 ms and 1000 m apart; the listener removes itself
			// after the first one.
			locationManager.requestLocationUpdates(provider, 6000, 1000, locationListener);
		}
	}

	/**
	 * May return null before any lookup has finished, because resolution runs asynchronously.
	 */
	public static String getCity() {
		if (DigitScanByCountryActivity.isDebugMode) {
			DigitScanByCountryActivity.open(DeviceUtil.mytvPath + "log_location.txt");
			DigitScanByCountryActivity.save("city:" + city + "\n");
			DigitScanByCountryActivity.close();
		}
		return city;
	}

	/**
	 * Handles only the first fix: it resolves the city inline and then unregisters itself.
	 */
	private static final LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		// 当坐标改变时触发此函数
		@Override
		public void onLocationChanged(Location location) {
			// 当经纬度发生变化时，解析地址
			Logger.logInfo(TAG, "onLocationChanged:" + location.getLatitude() + " " + location.getLongitude());
			String addr = resolveCity(location);
			if (addr != null && addr.length() != 0) {
				LocationUtils.city = addr;
			}
			if (locationManager != null) {
				locationManager.removeUpdates(this);
			}
		}
	};

	/**
	 * Requires the geocoder created by startLocating. Returns the sub-admin area for a Philippine
	 * address, which is also persisted, and "" in every other case. Fallback lookups finish later
	 * on their own threads and set city directly, so the value returned here never reflects them.
	 */
	private static String resolveCity(Location location) {
		if (DigitScanByCountryActivity.isDebugMode) {
			DigitScanByCountryActivity.open(DeviceUtil.mytvPath + "log_location.txt");
		}
		String city = "";
		if (location != null) {
			// 获取到维度
			latitude = location.getLatitude();
			// 获取到经度
			longitude = location.getLongitude();
			Logger.logInfo(TAG, "location: lat=" + latitude + " lng=" + longitude);
			if (DigitScanByCountryActivity.isDebugMode) {
				DigitScanByCountryActivity.save("location: lat=" + latitude + " lng=" + longitude + "\n");
			}
			try {
				// Asks for at most one address and blocks until the geocoder answers or throws.
				List<Address> addList = geocoder.getFromLocation(latitude, longitude, 1);
				if (addList != null && addList.size() > 0) {
					Address addr = addList.get(0);
					if ("PH".equalsIgnoreCase(addr.getCountryCode())) {
						city = addr.getSubAdminArea();
						DeviceUtil.putStringPref(appContext, cityKey, city);
						String strAddr = "country：" + addr.getCountryName() + "\n";
						strAddr += "area：" + addr.getAdminArea() + "\n";
						strAddr += "locality：" + addr.getLocality() + "\n";
						strAddr += "address1：" + addr.getAddressLine(1) + "\n";
						strAddr += "address2：" + addr.getAddressLine(0);
						if (DigitScanByCountryActivity.isDebugMode) {
							DigitScanByCountryActivity.save(strAddr + "\n");
						}
						Logger.logInfo(TAG, strAddr);
					} else {
						Logger.logInfo(TAG, "addr locale: " + addr.getLocale());
						// A non-Philippine address in an English locale ends the lookup with no
						// city.
						if (!"en".equals(addr.getLocale().getLanguage())) {
							// 如果設别Locale不是en，例如（ar），就使用google maps 取得 en城市名稱
							new Thread(new Runnable() {
								@Override
								public void run() {
									LocationUtils.city = requestCityByLatLng("" + latitude, "" + longitude);
								}
							}).start();
						}
					}
				} else {
					// An empty result also falls back to the web query, using the static
					// coordinates set above.
					Logger.logInfo(TAG, "getFromLocation: fail");
					new Thread(new Runnable() {
						@Override
						public void run() {
							LocationUtils.city = requestCityByLatLng("" + latitude, "" + longitude);
						}
					}).start();
				}
			} catch (IOException e) {
				// A geocoder IO failure falls back to the same web query on a worker thread.
				e.printStackTrace();
				if (DigitScanByCountryActivity.isDebugMode) {
					DigitScanByCountryActivity.save(e.toString() + "\n");
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						LocationUtils.city = requestCityByLatLng("" + latitude, "" + longitude);
					}
				}).start();
			}

		} else {
			System.out.println("location is null");
			if (DigitScanByCountryActivity.isDebugMode) {
				DigitScanByCountryActivity.save("location is null" + "\n");
			}
		}
		if (DigitScanByCountryActivity.isDebugMode) {
			DigitScanByCountryActivity.close();
		}
		return city;
	}

	// 移除定位监听
	public static void stopLocating(Context context) {
		// locationListener is a final constant and is never null; locationManager is null when
		// startLocating returned early with a stored city.
		if (locationManager == null || locationListener == null)
			return;

		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
				return;
			}
		}
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * These arrays pair by index with longitudes, and both hold 14 entries.
	 */
	static double[] latitudes = new double[] {
			15.124397 , 17.612475   , 17.684894 , 17.743527  , 18.195667  , 18.256647   , 17.609899,15.466407, 14.653501, 13.983532,13.246115, 12.301249, 7.127964, 7.275109
	};
	static double[] longitudes = new double[] {
			120.8127809   , 120.5414561, 120.424521, 120.458193 , 120.605881, 121.99548, 121.727001,120.963967, 121.038124, 121.340248, 121.252358, 121.198113, 125.450508, 124.519417
	};
}
