package main.java.com.iloiacono.what2wear.yahooWeather.data.unit;

/**
 * Two pressure units; valueOf matches only these exact lowercase names.
 */
public enum PressureUnit
{
	in, mb
}
