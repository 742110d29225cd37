package main.java.com.iloiacono.what2wear.yahooWeather.data.unit;

/**
 * Two temperature units, F and C, with F at ordinal zero.
 */
public enum DegreeUnit
{
	F, C
}
