/*
 * Empty class in the GeoPlanet data package, declaring no fields or methods.
 */
package main.java.com.iloiacono.what2wear.yahooGeoPlanet;

public class Postal
{
}
