/*
 * Mutable holder for one BigInteger population rank, null until the setter runs.
 */
package main.java.com.iloiacono.what2wear.yahooGeoPlanet;

import java.math.BigInteger;

public class PopRank
{
	private BigInteger popRank;

	public BigInteger getPopRank()
	{
		return popRank;
	}

	public void setPopRank(BigInteger popRank)
	{
		this.popRank = popRank;
	}
}
