/*
 * Carries the current, daily and hourly weather text as three separately set strings, any of which
 * may be null.
 */
package main.java.com.iloiacono.what2wear.weather;

public class ProviderData {

	/**
	 * DownloadInfo loads the cache unless all three are non-null.
	 */
	private String currentData;
	private String dailyData;
	private String hourlyData;

	public String getCurrentData() {
		return currentData;
	}

	public void setCurrentData(String currentData) {
		this.currentData = currentData;
	}

	public String getDailyData() {
		return dailyData;
	}

	public void setDailyData(String dailyData) {
		this.dailyData = dailyData;
	}

	public String getHourlyData() {
		return hourlyData;
	}

	public void setHourlyData(String hourlyData) {
		this.hourlyData = hourlyData;
	}

}
