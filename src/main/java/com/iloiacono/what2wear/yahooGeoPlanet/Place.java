package main.java.com.iloiacono.what2wear.yahooGeoPlanet;

import org.simpleframework.xml.Root;

/**
 * Declares no fields, so it holds no values from the response. Not strict, so the children of a
 * place element don't make reading fail.
 */
@Root(strict=false)
public class Place
{
}
