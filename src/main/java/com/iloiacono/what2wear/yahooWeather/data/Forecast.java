package main.java.com.iloiacono.what2wear.yahooWeather.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One yweather:forecast day. date is in the "d MMM yyyy" form (e.g. "29 Oct 2013"); high and low
 * are in the feed's temperature unit.
 */
@Root(name="forecast")
public class Forecast
{
    @Attribute(name="code")
    protected Integer code;

    @Attribute(name="date")
    protected String date;

    @Attribute(name="high")
    protected Integer high;

    @Attribute(name="low")
    protected Integer low;

    public Integer getCode()
    {
        return code;
    }

    public String getDate()
    {
        return date;
    }

    public Integer getHigh()
    {
        return high;
    }

    public Integer getLow()
    {
        return low;
    }
}
