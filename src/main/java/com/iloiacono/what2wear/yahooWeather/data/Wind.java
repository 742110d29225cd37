package main.java.com.iloiacono.what2wear.yahooWeather.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * yweather:wind. The speed is kept as text, since the feed may leave it empty.
 */
@Root(name="wind")
public class Wind
{
    @Attribute(name="speed", required=false)
    protected String speed = "";

    public String getSpeed()
    {
        return speed;
    }
}
