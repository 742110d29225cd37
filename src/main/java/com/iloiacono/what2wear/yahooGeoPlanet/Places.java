/*
 * Root of a Simple XML mapping in which place is the only annotated field. The reader therefore
 * fills just one place child, and because an Element is required by default, a document without it
 * fails to read.
 */
package main.java.com.iloiacono.what2wear.yahooGeoPlanet;

import java.math.BigInteger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Places
{
	/**
	 * Unannotated, so Simple leaves these null on read; only the setters fill them.
	 */
	private BigInteger count;
	private BigInteger start;
	private BigInteger total;
	
	@Element(name="place")
	private Place place;

	public Place getPlace()
	{
		return place;
	}

	public void setPlace(Place place)
	{
		this.place = place;
	}

	public BigInteger getCount()
	{
		return count;
	}

	public void setCount(BigInteger count)
	{
		this.count = count;
	}

	public BigInteger getStart()
	{
		return start;
	}

	public void setStart(BigInteger start)
	{
		this.start = start;
	}

	public BigInteger getTotal()
	{
		return total;
	}

	public void setTotal(BigInteger total)
	{
		this.total = total;
	}
}
