/*
 * Simple XML root whose required channel element is read into channel; the field has a getter but
 * no setter.
 */
package main.java.com.iloiacono.what2wear.yahooWeather.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Rss
{
    @Element(name="channel")
    protected Channel channel;

    public Channel getChannel()
    {
        return channel;
    }
}
