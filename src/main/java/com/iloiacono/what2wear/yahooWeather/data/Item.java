package main.java.com.iloiacono.what2wear.yahooWeather.data;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The channel's item: current condition, the repeated yweather:forecast days and the guid.
 */
@Root(name="item")
public class Item
{
    @Element(name="condition")
    protected Condition condition;

    /**
     * Inline: the forecast elements sit directly inside item, in feed order (today first).
     */
    @ElementList(entry="forecast", inline=true)
    protected List<Forecast> forecasts;

    /**
     * Its isPermaLink attribute is not read.
     */
    @Element(name="guid")
    protected String guid;

    public Condition getCondition()
    {
        return condition;
    }

    public List<Forecast> getForecasts()
    {
        return forecasts;
    }

    public String getGuid()
    {
        return guid;
    }
}
