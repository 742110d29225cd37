package main.java.com.iloiacono.what2wear.yahooWeather.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The feed's channel. The yweather:atmosphere, yweather:wind and yweather:astronomy elements are
 * matched by their local names.
 */
@Root(name="channel")
public class Channel
{
    @Element(name="item")
    protected Item item;

    @Element(name="atmosphere")
    protected Atmosphere atmosphere;

    @Element(name="wind")
    protected Wind wind;

    /**
     * Read directly by WeatherInfo.
     */
    @Element(name="astronomy")
    public Astronomy astronomy;

    public Item getItem()
    {
        return item;
    }

    public Atmosphere getAtmosphere()
    {
        return atmosphere;
    }

    public Wind getWind()
    {
        return wind;
    }
}
