package main.java.com.iloiacono.what2wear.weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonUtilities.ResultCode;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.common.Preferences;
import main.java.com.iloiacono.what2wear.services.LocationService;
import main.java.com.iloiacono.what2wear.services.UpdateService;
import main.java.com.iloiacono.what2wear.weather.WeatherForecastProvider.DataType;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo.Location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static coordinator for weather downloads. State is shared across calls: providerData collects
 * the current, daily and hourly parts for one call, and the flags below carry over to the next
 * call.
 */
public class DownloadInfo {
	
	private static SharedPreferences settings;
	private static WeatherForecastProvider provider;
	private static final Logger log = LoggerFactory.getLogger(DownloadInfo.class);
	private static ProviderData providerData;
	/**
	 * True only while the update loop runs. Calls run one at a time (the method is synchronized),
	 * as they share this state, providerData and needsUpdate.
	 */
	private static Boolean downloading = false;
	/**
	 * When true, all three parts are downloaded as DataType.ALL and cache freshness is ignored. It
	 * is reset to false only when a call ends without a connection or generic error.
	 */
	private static Boolean needsUpdate = false;
	
	public static void setNeedsUpdate(Boolean needsUpdate) {
		DownloadInfo.needsUpdate = needsUpdate;
	}
	
	/**
	 * Coordinates the download of current, daily and hourly data.
	 * If data are still missing after the update, old data are loaded from cache.
	 * @param context App context
	 * @param location City or coordinates to pass to the provider for the forecast
	 * @param forceUpdate Flag passed to the provider; when set, the location is always compared with the searched city
	 * @return A ResultCode
	 */
	public static synchronized ResultCode GetWeatherConditions(Context context, String location, Boolean forceUpdate) {
		
		log.debug("GetWeatherConditions: " + location + ", " + forceUpdate);
		
		context.sendBroadcast(new Intent("com.iloiacono.what2wear.EVENT_DOWNLOAD_STARTED"));
		
		ResultCode resultCode = ResultCode.OK;

		try {
			
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			
			provider = CommonVariables.getProvider();
			
			try {
				
				Boolean dataDownloaded = false;
				
				// Reset on every call. It is filled from fresh cache in checkDataUpdated and from
				// downloads in the save methods. Its completeness decides the result.
				providerData = new ProviderData();
				
				List<DataType> dataTypes = new ArrayList<DataType>();
				
				Map<DataType, Date> dateMap = new HashMap<DataType, Date>();
				
				dateMap.put(DataType.CURRENT, provider.getUpdateTime(DataType.CURRENT));
				dateMap.put(DataType.DAILY, provider.getUpdateTime(DataType.DAILY));
				dateMap.put(DataType.HOURLY, provider.getUpdateTime(DataType.HOURLY));
				
				// Get updated location
				Location loc = CommonUtilities.getSelectedLocation(context);
				String gps = settings.getString(Preferences.PREF_GPS_COORDINATES, Preferences.DEF_GPS_COORDINATES);
				String search = settings.getString(Preferences.PREF_SEARCH_CITY, Preferences.DEF_SEARCH_CITY);

				// Check if last location is different from current location
				if (loc == Location.AUTOMATIC && !forceUpdate) {
					// For automatic location, an empty argument is replaced by the current
					// coordinates and then compared with the stored GPS coordinates. Any other
					// case is compared with the searched city.
					if (location.compareTo("") == 0)
						location = LocationService.getCoordinates();
					if (location.compareTo(gps) != 0)
						needsUpdate = true;
				} else if (location.compareTo(search) != 0)
					needsUpdate = true;
					
				// Fresh parts are copied from cache into providerData, and stale ones are queued.
				// A fresh CURRENT part yields ALREADY_UPDATED, even if other parts still download.
				if (!needsUpdate) {				
					for (DataType dataType : dateMap.keySet())
						if (!checkDataUpdated(dateMap.get(dataType), dataType))
							dataTypes.add(dataType);
						else 
							if (dataType == DataType.CURRENT)
								resultCode = ResultCode.ALREADY_UPDATED;
				} else
					dataTypes.add(DataType.ALL);				

				// If needed update info
				if ((needsUpdate || dataTypes.size() > 0) && !downloading) {
				
					log.info("updating info...");
					
					downloading = true;

					CommonUtilities.startService(UpdateService.class, 
												 "com.iloiacono.what2wear.EVENT_INFO_UPDATED", 
												 context);
					
					for (DataType dataType : dataTypes) {
					
						ProviderData data = provider.updateXmlData(location, dataType, forceUpdate);

						// The provider answers null when the service does not know the location
						if (data == null) {
							resultCode = ResultCode.NO_DATA_AVAILABLE;
							break;
						}

						// Nothing came back (no connection): nothing is saved, so the cache keeps
						// the last weather even when an update is forced
						if (data.getCurrentData() == null && data.getDailyData() == null && data.getHourlyData() == null)
							continue;
						
						WeatherInfo weatherInfo = WeatherInfo.getInstance(context);

						weatherInfo.updateInfo(data);
						
						switch (dataType) {
						case CURRENT:
							saveCurrentData(data);
							break;
						case DAILY:
							saveDailyData(data, context);
							break;
						case HOURLY:
							saveHourlyData(data, context);
							break;
						default:
							// Reached for DataType.ALL, whose single response carries all three
							// parts.
							saveCurrentData(data);
							saveDailyData(data, context);
							saveHourlyData(data, context);
							break;
						}
					}
				}

				// Complete only when all three parts are present, whether they came from cache or
				// from a download.
				dataDownloaded = (providerData.getCurrentData() != null &&
						 		  providerData.getDailyData() != null &&
						 		  providerData.getHourlyData() != null);

				if (!dataDownloaded && resultCode != ResultCode.NO_DATA_AVAILABLE)
					resultCode = ResultCode.CONNECTION_ERROR;

				// Download complete
				downloading = false;

				if (!dataDownloaded) {
					log.info("info not updated. Loading from cache...");
					// Fallback reads all three cache files. A null result means a read failed, and
					// WeatherInfo keeps its previous data.
					ProviderData data = getProviderDataFromCache(DataType.ALL);				
					if (data != null) {
						WeatherInfo weatherInfo = WeatherInfo.getInstance(context);
						weatherInfo.updateInfo(data);
					}
				}
		
			} catch (Exception e) {
				downloading = false;
				log.debug("Exception", e);
				resultCode = ResultCode.GENERIC_ERROR;
			}
		} catch (Exception e) {
			downloading = false;
			log.debug("Generic error", e);
			resultCode = ResultCode.GENERIC_ERROR;
		}

		// Send result
		Intent intent = new Intent("com.iloiacono.what2wear.EVENT_INFO_UPDATED");
		intent.putExtra("type", CommonVariables.ForecastType.NOW.toString());
		intent.putExtra("resultCode", resultCode.toString());
		context.sendBroadcast(intent);

		Intent intent2 = new Intent("com.iloiacono.what2wear.APPWIDGET_REFRESH");
		intent2.putExtra("resultCode", resultCode.toString());
		intent2.setClass(context, UpdateService.class);
		
		CommonUtilities.startService(context, intent2);
		
		// Allow download due to a download error 
		if (resultCode != ResultCode.GENERIC_ERROR && resultCode != ResultCode.CONNECTION_ERROR)
			needsUpdate = false;
		else
			needsUpdate = true;
		
		log.debug("Download result: " + resultCode.toString());
		return resultCode;
	}
	
	/**
	 * Return true if data is updated and valid
	 * @return true if data is valid, false otherwise
	 */
	private static boolean checkDataUpdated(Date date, DataType dataType) {

		Boolean updateInfo = true;
		
		try {
			//Run only if date is not null and it's not needed to refresh information
			if (date != null) {
				Date now = new Date();
				// Data is still fresh if the last update was less than 30 minutes ago
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				cal.add(Calendar.MINUTE, 30);
				Date next30min = cal.getTime();
				if (next30min.compareTo(now) > 0) {
					ProviderData data = getProviderDataFromCache(dataType);										
					if (data != null) {				
						switch (dataType) {
						case CURRENT:
							if (data.getCurrentData() != null)
								providerData.setCurrentData(data.getCurrentData());
							else
								updateInfo = false;
							break;
						case DAILY:
							if (data.getDailyData() != null)
								providerData.setDailyData(data.getDailyData());
							else
								updateInfo = false;
							break;
						case HOURLY:
							if (data.getHourlyData() != null)
								providerData.setHourlyData(data.getHourlyData());
							else
								updateInfo = false;
							break;
						default:						
							if (data.getCurrentData() != null && data.getDailyData() != null && data.getHourlyData() != null) {
								providerData.setCurrentData(data.getCurrentData());
								providerData.setDailyData(data.getDailyData());
								providerData.setHourlyData(data.getHourlyData());
							} else
								updateInfo = false;
							break;
						}					
					} else
						updateInfo = false;
				} else
					updateInfo = false;
			} else
				updateInfo = false;
		} catch (Exception e) {
			log.debug("Generic error", e);
			return false;
		}
		
		return updateInfo;
	}
	
	/** 
	 * Save current weather in cache
	 * @param data provider data holding the current weather
	 */
	private static void saveCurrentData(ProviderData data) {
		try {
			// When an update is forced, a null payload is still written and timestamped. On
			// failure the cache file is deleted, so later cache reads will not return it.
			if (data.getCurrentData() != null || needsUpdate) {
				log.info("saving current data...");
				CommonUtilities.saveDataToFile(data.getCurrentData(), CommonVariables.getDirPath(), CommonVariables.getCachedXmlData());
				provider.setUpdateTime(new Date(), DataType.CURRENT);
				providerData.setCurrentData(data.getCurrentData());
			}
		} catch (Exception e) {
			log.debug("Exception", e);
			File xmlFile = new File(CommonVariables.getFullPath() + CommonVariables.getCachedXmlData());
			if (xmlFile.exists())
				xmlFile.delete();
		}
	}

	/** 
	 * Save daily weather in cache
	 * @param data provider data holding the daily weather
	 */
	private static void saveDailyData(ProviderData data, Context context) {
		try {
			// Same rule as saveCurrentData. It also broadcasts NEXT_DAYS before recording the
			// update time.
			if (data.getDailyData() != null || needsUpdate) {
				log.info("saving daily data...");
				CommonUtilities.saveDataToFile(data.getDailyData(), CommonVariables.getDirPath(), CommonVariables.getCachedNextData());
				Intent intent = new Intent("com.iloiacono.what2wear.EVENT_INFO_UPDATED");
				intent.putExtra("type", CommonVariables.ForecastType.NEXT_DAYS.toString());
				context.sendBroadcast(intent);
				provider.setUpdateTime(new Date(), DataType.DAILY);
				providerData.setDailyData(data.getDailyData());
			}
		} catch (Exception e) {
			log.debug("Exception", e);
			File xmlFile = new File(CommonVariables.getFullPath() + CommonVariables.getCachedNextData());
			if (xmlFile.exists())
				xmlFile.delete();
		}
	}

	/** 
	 * Save hourly weather in cache
	 * @param data provider data holding the hourly weather
	 */
	private static void saveHourlyData(ProviderData data, Context context) {
		try {
			// Same rule as saveCurrentData. It also broadcasts HOURLY before recording the update
			// time.
			if (data.getHourlyData() != null || needsUpdate) {
				log.info("saving hourly data...");
				CommonUtilities.saveDataToFile(data.getHourlyData(), CommonVariables.getDirPath(), CommonVariables.getCachedHourlyData());
				Intent intent = new Intent("com.iloiacono.what2wear.EVENT_INFO_UPDATED");
				intent.putExtra("type", CommonVariables.ForecastType.HOURLY.toString());
				context.sendBroadcast(intent);
				provider.setUpdateTime(new Date(), DataType.HOURLY);
				providerData.setHourlyData(data.getHourlyData());
			}
		} catch (Exception e) {
			log.debug("Exception", e);
			File xmlFile = new File(CommonVariables.getFullPath() + CommonVariables.getCachedHourlyData());
			if (xmlFile.exists())
				xmlFile.delete();
		}
	}
	
	/**
	 * Read from cache last xml
	 * @param dataType type of data to read
	 * @return providerData, or null on error
	 */
	public static ProviderData getProviderDataFromCache(DataType dataType) {
		
		// Local instance, separate from the static field. Only the requested parts are set. If any
		// file read throws, the whole result becomes null.
		ProviderData providerData = new ProviderData();
		
		try {
			
			switch (dataType) {
			case DAILY:
				providerData.setDailyData(CommonUtilities.readDataFromFile(CommonVariables.getFullPath() + CommonVariables.getCachedNextData()));
				break;
			case HOURLY:
				providerData.setHourlyData(CommonUtilities.readDataFromFile(CommonVariables.getFullPath() + CommonVariables.getCachedHourlyData()));
				break;
			case CURRENT:
				providerData.setCurrentData(CommonUtilities.readDataFromFile(CommonVariables.getFullPath() + CommonVariables.getCachedXmlData()));
				break;
			default:
				String currentxml = CommonUtilities.readDataFromFile(CommonVariables.getFullPath() + CommonVariables.getCachedXmlData());
				String hourlyData = CommonUtilities.readDataFromFile(CommonVariables.getFullPath() + CommonVariables.getCachedHourlyData());
				String dailyData = CommonUtilities.readDataFromFile(CommonVariables.getFullPath() + CommonVariables.getCachedNextData());
				providerData.setCurrentData(currentxml);
				providerData.setDailyData(dailyData);
				providerData.setHourlyData(hourlyData);
				break;
			}
		} catch (Exception e) {
			log.debug("Generic error", e);
			providerData = null;
		}

		return providerData;
	}
}
