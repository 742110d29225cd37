package main.java.com.iloiacono.what2wear.yahooWeather.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * yweather:condition. code is a ywid weather code; temp is in the feed's temperature unit.
 */
@Root(name="condition")
public class Condition
{
    @Attribute(name="code")
    protected Integer code;

    @Attribute(name="temp")
    protected Integer temp;

    public Integer getCode()
    {
        return code;
    }

    public Integer getTemp()
    {
        return temp;
    }
}
