package main.java.com.iloiacono.what2wear.yahooWeather.data.unit;

/**
 * Three pressure trend values, steady, rising and falling, in that ordinal order.
 */
public enum BarometricPressureState
{
	STEADY, RISING, FALLING
}
