package main.java.com.iloiacono.what2wear.yahooWeather.data.unit;

/**
 * Seven weekday constants with Mon first, so Mon has ordinal zero.
 */
public enum WeekDay
{
	Mon, Tue, Wed, Thu, Fri, Sat, Sun
}
