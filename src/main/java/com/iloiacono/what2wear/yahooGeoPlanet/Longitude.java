/*
 * Mutable holder for one BigDecimal longitude, null until the setter runs.
 */
package main.java.com.iloiacono.what2wear.yahooGeoPlanet;

import java.math.BigDecimal;

public class Longitude
{
	private BigDecimal longitude;

	public BigDecimal getLongitude()
	{
		return longitude;
	}

	public void setLongitude(BigDecimal longitude)
	{
		this.longitude = longitude;
	}
}
