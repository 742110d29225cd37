/*
 * Maps the atmosphere element's humidity attribute to an Integer, which Simple XML fills when the
 * channel is deserialized.
 */
package main.java.com.iloiacono.what2wear.yahooWeather.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * yweather:atmosphere. Only the humidity percentage is read.
 */
@Root(name="atmosphere")
public class Atmosphere
{
    @Attribute(name="humidity")
    protected Integer humidity;

    public Integer getHumidity()
    {
        return humidity;
    }
}
