/*
 * Mutable holder for one BigInteger area rank, null until the setter runs.
 */
package main.java.com.iloiacono.what2wear.yahooGeoPlanet;

import java.math.BigInteger;

public class AreaRank
{
	private BigInteger areaRank;

	public BigInteger getAreaRank()
	{
		return areaRank;
	}

	public void setAreaRank(BigInteger areaRank)
	{
		this.areaRank = areaRank;
	}
}
