/*
 * Mutable holder for one BigDecimal latitude, null until the setter runs.
 */
package main.java.com.iloiacono.what2wear.yahooGeoPlanet;

import java.math.BigDecimal;

public class Latitude
{
	private BigDecimal latitude;

	public BigDecimal getLatitude()
	{
		return latitude;
	}

	public void setLatitude(BigDecimal latitude)
	{
		this.latitude = latitude;
	}
}
