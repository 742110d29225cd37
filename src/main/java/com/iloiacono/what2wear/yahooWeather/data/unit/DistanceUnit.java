package main.java.com.iloiacono.what2wear.yahooWeather.data.unit;

/**
 * Two distance units; valueOf matches only these exact lowercase names.
 */
public enum DistanceUnit
{
	mi, km
}
