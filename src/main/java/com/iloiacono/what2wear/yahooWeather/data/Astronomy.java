package main.java.com.iloiacono.what2wear.yahooWeather.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * yweather:astronomy. Times are local, in the "h:mm a" form (e.g. "7:15 am").
 */
@Root(name="astronomy")
public class Astronomy
{
    @Attribute(name="sunrise")
    protected String sunrise;

    @Attribute(name="sunset")
    protected String sunset;

    public String getSunrise()
    {
        return sunrise;
    }

    public String getSunset()
    {
        return sunset;
    }
}
