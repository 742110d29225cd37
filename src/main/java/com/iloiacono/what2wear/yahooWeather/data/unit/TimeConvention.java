package main.java.com.iloiacono.what2wear.yahooWeather.data.unit;

/**
 * Two constants, AM and PM, for the halves of a twelve-hour clock.
 */
public enum TimeConvention
{
	AM, PM
}
