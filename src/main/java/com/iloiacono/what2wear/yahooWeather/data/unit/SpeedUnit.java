package main.java.com.iloiacono.what2wear.yahooWeather.data.unit;

/**
 * Two speed units, lowercase, so valueOf rejects uppercase spellings such as MPH.
 */
public enum SpeedUnit
{
	mph, km // kph
}
