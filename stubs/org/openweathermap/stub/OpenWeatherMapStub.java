/*
 * Stand-in for the OpenWeatherMap web service (api.openweathermap.org/data/2.5), which can't be
 * reached here. It is a small working server on this machine: it answers the three requests the
 * app makes (current weather, 3-hourly forecast, daily forecast; by city name or by coordinates)
 * from its own small city table. Every answer is computed from the city's climate data, the
 * request and the current time, in the JSON shape that owm-japis 2.5.0.3 parses. An unknown city
 * gets HTTP 404. Plain JDK only (com.sun.net.httpserver), so it also runs on its own:
 *   java org.openweathermap.stub.OpenWeatherMapStub [port]
 */
package org.openweathermap.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class OpenWeatherMapStub {

    public static final int DEFAULT_PORT = 8089;
    private static final String API_PATH = "/data/2.5/";
    private static final double KELVIN = 273.15;
    private static final long DAY = 86400L;
    /** 3-hourly forecast: 5 days of 3-hour slots, as the real service gives. */
    private static final int HOURLY_MAX = 40;
    private static final int DAILY_DEFAULT = 7;
    private static final int DAILY_MAX = 16;

    /** Weather patterns of the city table. */
    enum Pattern { CLEAR, CLOUDS, RAIN, SNOW, STORM, VARIABLE }

    /** One city with its climate: mean temperature and daily swing in °C, humidity %, wind m/s. */
    static final class City {
        final String name;
        final String country;
        final long id;
        final double lat;
        final double lon;
        final long population;
        final double meanTemp;
        final double swing;
        final int humidity;
        final double wind;
        final Pattern pattern;

        City(String name, String country, long id, double lat, double lon, long population,
             double meanTemp, double swing, int humidity, double wind, Pattern pattern) {
            this.name = name;
            this.country = country;
            this.id = id;
            this.lat = lat;
            this.lon = lon;
            this.population = population;
            this.meanTemp = meanTemp;
            this.swing = swing;
            this.humidity = humidity;
            this.wind = wind;
            this.pattern = pattern;
        }
    }

    /** The city table: clearly different climates, so each one suggests a different outfit. */
    static final City[] CITIES = {
        new City("Yakutsk",   "RU", 2013159, 62.03, 129.73,   311760, -30.0,  6.0, 75, 2.0, Pattern.CLEAR),
        new City("Sapporo",   "JP", 2128295, 43.06, 141.35,  1952356,  -4.0,  5.0, 80, 4.5, Pattern.SNOW),
        new City("Bergen",    "NO", 3161732, 60.39,   5.32,   285601,   8.0,  4.0, 88, 6.5, Pattern.RAIN),
        new City("London",    "GB", 2643743, 51.51,  -0.13,  8961989,  12.0,  6.0, 76, 5.0, Pattern.CLOUDS),
        new City("New York",  "US", 5128581, 40.71, -74.01,  8175133,  15.0,  8.0, 62, 5.5, Pattern.VARIABLE),
        new City("Rome",      "IT", 3169070, 41.89,  12.48,  2318895,  19.0,  8.0, 55, 3.0, Pattern.CLEAR),
        new City("Singapore", "SG", 1880252,  1.29, 103.85,  3547809,  28.0,  6.0, 84, 3.0, Pattern.STORM),
        new City("Riyadh",    "SA",  108410, 24.69,  46.72,  4205961,  37.0, 12.0, 15, 4.0, Pattern.CLEAR),
    };

    private final HttpServer server;
    private final ExecutorService executor;

    private OpenWeatherMapStub(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port the port, or 0 for any free one
     */
    public static OpenWeatherMapStub start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "owm-stub");
                t.setDaemon(true);
                return t;
            }
        });
        server.createContext("/", new Handler());
        server.setExecutor(executor);
        server.start();
        return new OpenWeatherMapStub(server, executor);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's pref_owm_url setting takes, e.g. http://127.0.0.1:8089/data/2.5/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + API_PATH;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        OpenWeatherMapStub stub = start(port);
        System.out.println("OpenWeatherMap stub at " + stub.getBaseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status;
            String body;
            try {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                Response response = answer(path, query, System.currentTimeMillis() / 1000L);
                status = response.status;
                body = response.body;
            } catch (Exception e) {
                status = 500;
                body = error(500, "internal error");
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
    }

    static final class Response {
        final int status;
        final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Answers one request at the given time (seconds since the epoch). */
    static Response answer(String path, Map<String, String> query, long now) {
        // The appid, units and lang parameters are never read. A missing or wrong key still gets
        // 200 in this stub, unlike the real service, which answers 401. Temperatures are always in
        // kelvin and texts always in English, whatever units or lang ask for.
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        String kind;
        if (path.equals(API_PATH + "weather"))
            kind = "weather";
        else if (path.equals(API_PATH + "forecast"))
            kind = "forecast";
        else if (path.equals(API_PATH + "forecast/daily"))
            kind = "daily";
        else
            return new Response(404, error(404, "Internal error"));

        City city;
        double[] requested = null;
        // Only q and lat/lon select a place, so a request by id or zip, which the real service
        // accepts, gets 400 here. Any coordinates map to the nearest of the eight table cities,
        // however far off, where the real service would answer for the place itself.
        if (query.containsKey("q")) {
            city = findByName(query.get("q"));
        } else if (query.containsKey("lat") || query.containsKey("lon")) {
            try {
                double lat = Double.parseDouble(query.get("lat"));
                double lon = Double.parseDouble(query.get("lon"));
                if (Double.isNaN(lat) || Math.abs(lat) > 90)
                    return new Response(400, error(400, "wrong latitude"));
                if (Double.isNaN(lon) || Math.abs(lon) > 180)
                    return new Response(400, error(400, "wrong longitude"));
                requested = new double[]{lat, lon};
                city = findNearest(lat, lon);
            } catch (RuntimeException e) {
                return new Response(400, error(400, "wrong latitude or longitude"));
            }
        } else {
            return new Response(400, error(400, "Nothing to geocode"));
        }
        if (city == null)
            return new Response(404, error(404, "city not found"));

        if (kind.equals("weather"))
            return new Response(200, currentWeather(city, requested, now));
        if (kind.equals("forecast"))
            return new Response(200, hourlyForecast(city, now, count(query.get("cnt"), HOURLY_MAX, HOURLY_MAX)));
        return new Response(200, dailyForecast(city, now, count(query.get("cnt"), DAILY_DEFAULT, DAILY_MAX)));
    }

    private static int count(String value, int def, int max) {
        if (value == null)
            return def;
        try {
            int n = Integer.parseInt(value.trim());
            return Math.max(1, Math.min(max, n));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (rawQuery == null)
            return map;
        for (String pair : rawQuery.split("&")) {
            if (pair.length() == 0)
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(key, value);
        }
        return map;
    }

    // ---------------------------------------------------------------- city look-up

    /** "name" or "name,cc", case-insensitive. */
    static City findByName(String q) {
        if (q == null)
            return null;
        String name = q.trim();
        String country = null;
        int comma = name.indexOf(',');
        if (comma >= 0) {
            country = name.substring(comma + 1).trim();
            name = name.substring(0, comma).trim();
        }
        for (City city : CITIES) {
            if (city.name.equalsIgnoreCase(name)
                    && (country == null || country.length() == 0 || city.country.equalsIgnoreCase(country)))
                return city;
        }
        return null;
    }

    /** Nearest city by great-circle distance. */
    static City findNearest(double lat, double lon) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City city : CITIES) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(city.lat);
            double dp = p2 - p1, dl = Math.toRadians(city.lon - lon);
            double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                    + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            double distance = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- climate model

    /** Local solar time of a moment, in days since the epoch (fraction = time of day). */
    static double localDays(City city, long t) {
        return (t + city.lon * 240.0) / DAY;
    }

    /** Temperature in °C: daily swing peaking at 15:00 local, plus a slow drift over the days. */
    static double temperature(City city, long t) {
        double x = localDays(city, t);
        double hour = (x - Math.floor(x)) * 24.0;
        double drift = 2.0 * Math.sin(2 * Math.PI * x / 5.3 + (city.id % 7))
                + 0.8 * Math.sin(2 * Math.PI * x / 2.1 + (city.id % 3));
        double daily = city.swing / 2.0 * Math.cos(2 * Math.PI * (hour - 15.0) / 24.0);
        return city.meanTemp + drift + daily;
    }

    /** Relative humidity: higher at night, lower in the afternoon, higher in wet weather. */
    static int humidity(City city, long t, int weatherId) {
        double x = localDays(city, t);
        double hour = (x - Math.floor(x)) * 24.0;
        double h = city.humidity - 8.0 * Math.cos(2 * Math.PI * (hour - 15.0) / 24.0);
        if (isWet(weatherId))
            h += 8;
        return (int) Math.round(Math.max(5, Math.min(100, h)));
    }

    static double windSpeed(City city, long t, int weatherId) {
        double x = localDays(city, t);
        double w = city.wind * (1.0 + 0.35 * Math.sin(2 * Math.PI * x / 1.7 + city.id % 5));
        if (weatherId >= 200 && weatherId < 300)
            w *= 1.6;
        return Math.max(0.0, w);
    }

    static int windDegree(City city, long t) {
        long day = (long) Math.floor(localDays(city, t));
        return (int) ((city.id * 37 + day * 53) % 360 + 360) % 360;
    }

    static int pressure(City city, long t) {
        double x = localDays(city, t);
        return (int) Math.round(1013 + 7 * Math.sin(2 * Math.PI * x / 6.1 + city.id % 11));
    }

    /** OpenWeatherMap condition id at a moment, from the city's pattern, the day and the hour. */
    static int weatherId(City city, long t) {
        double x = localDays(city, t);
        long day = (long) Math.floor(x);
        int hour = (int) ((x - day) * 24.0);
        int d = (int) (((day % 7) + 7) % 7);
        switch (city.pattern) {
            case CLEAR:
                if (d == 3)
                    return hour >= 12 && hour < 18 ? 802 : 801;
                if (d == 5)
                    return 801;
                return 800;
            case CLOUDS: {
                int[] days = {804, 803, 500, 802, 804, 300, 803};
                int id = days[d];
                if ((id == 500 || id == 300) && (hour < 11 || hour >= 19))
                    return 804;
                return id;
            }
            case RAIN: {
                int[] days = {501, 500, 502, 500, 520, 804, 501};
                int id = days[d];
                if (id == 804 && hour >= 15)
                    return 500;
                if (id != 804 && (hour < 5))
                    return 500;
                return id;
            }
            case SNOW: {
                int[] days = {601, 600, 602, 600, 804, 601, 600};
                int id = days[d];
                if (id == 804 && hour >= 18)
                    return 600;
                return id;
            }
            case STORM:
                if (hour < 11)
                    return d % 2 == 0 ? 801 : 802;
                if (hour < 18)
                    return d % 3 == 2 ? 501 : 211;
                return d % 2 == 0 ? 500 : 803;
            case VARIABLE:
            default: {
                int[] days = {800, 802, 501, 804, 801, 800, 803};
                int id = days[d];
                if (id == 501 && (hour < 8 || hour >= 20))
                    return 804;
                return id;
            }
        }
    }

    static boolean isWet(int id) {
        return id < 700;
    }

    static boolean isSnow(int id) {
        return id >= 600 && id < 700;
    }

    /** Precipitation of one 3-hour span in mm. */
    static double precipitation3h(int id) {
        switch (id) {
            case 211: return 4.0;
            case 300: return 0.3;
            case 500: return 0.8;
            case 501: return 2.5;
            case 502: return 6.0;
            case 520: return 1.5;
            case 600: return 0.5;
            case 601: return 1.5;
            case 602: return 3.5;
            default: return 0.0;
        }
    }

    static int cloudiness(int id) {
        switch (id) {
            case 800: return 0;
            case 801: return 20;
            case 802: return 45;
            case 803: return 75;
            case 804: return 100;
            default: return 90;
        }
    }

    static String group(int id) {
        if (id >= 200 && id < 300) return "Thunderstorm";
        if (id >= 300 && id < 400) return "Drizzle";
        if (id >= 500 && id < 600) return "Rain";
        if (id >= 600 && id < 700) return "Snow";
        if (id == 800) return "Clear";
        return "Clouds";
    }

    static String description(int id) {
        switch (id) {
            case 211: return "thunderstorm";
            case 300: return "light intensity drizzle";
            case 500: return "light rain";
            case 501: return "moderate rain";
            case 502: return "heavy intensity rain";
            case 520: return "light intensity shower rain";
            case 600: return "light snow";
            case 601: return "snow";
            case 602: return "heavy snow";
            case 800: return "clear sky";
            case 801: return "few clouds";
            case 802: return "scattered clouds";
            case 803: return "broken clouds";
            default: return "overcast clouds";
        }
    }

    /** Icon name such as "01d", with "n" when the sun is down. */
    static String icon(int id, boolean day) {
        String code;
        if (id >= 200 && id < 300) code = "11";
        else if (id >= 300 && id < 400) code = "09";
        else if (id >= 520 && id < 600) code = "09";
        else if (id >= 500 && id < 600) code = "10";
        else if (id >= 600 && id < 700) code = "13";
        else if (id == 800) code = "01";
        else if (id == 801) code = "02";
        else if (id == 802) code = "03";
        else code = "04";
        return code + (day ? "d" : "n");
    }

    /**
     * Sunrise and sunset (seconds since the epoch) of the city's local day containing t, from the
     * sun's declination for that date, the latitude, and the longitude (solar noon).
     */
    static long[] sunTimes(City city, long t) {
        long localDay = (long) Math.floor(localDays(city, t));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        cal.setTimeInMillis(localDay * DAY * 1000L);
        int n = cal.get(Calendar.DAY_OF_YEAR);
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI / 365.0 * (n + 10)));
        double b = 2 * Math.PI * (n - 81) / 364.0;
        double equationOfTime = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b); // minutes
        double noon = localDay * DAY + 43200 - city.lon * 240.0 - equationOfTime * 60.0;
        double phi = Math.toRadians(city.lat);
        double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(declination))
                / (Math.cos(phi) * Math.cos(declination));
        // Polar night: the sun doesn't rise; polar day: it doesn't set
        double halfDay = cosH >= 1 ? 0 : cosH <= -1 ? 43199 : Math.toDegrees(Math.acos(cosH)) * 240.0;
        return new long[]{Math.round(noon - halfDay), Math.round(noon + halfDay)};
    }

    static boolean isDaytime(City city, long t) {
        long[] sun = sunTimes(city, t);
        return t >= sun[0] && t < sun[1];
    }

    static int timezoneOffset(City city) {
        // The offset comes from longitude alone, in whole hours, unlike the real service, which
        // gives the city's actual time zone. Singapore, at 103.85°, gets round(6.92) = 7 hours, or
        // 25200, not the 28800 of its UTC+8.
        return (int) Math.round(city.lon / 15.0) * 3600;
    }

    // ---------------------------------------------------------------- JSON

    static String currentWeather(City city, double[] requested, long now) {
        int id = weatherId(city, now);
        long[] sun = sunTimes(city, now);
        boolean day = now >= sun[0] && now < sun[1];
        double temp = temperature(city, now);
        double[] range = dayRange(city, now);
        double wind = windSpeed(city, now, id);
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"coord\":{\"lon\":").append(num(requested != null ? requested[1] : city.lon, 4))
          .append(",\"lat\":").append(num(requested != null ? requested[0] : city.lat, 4)).append("},");
        sb.append("\"weather\":[");
        appendWeather(sb, id, day);
        sb.append("],");
        sb.append("\"base\":\"stations\",");
        sb.append("\"main\":{\"temp\":").append(num(temp + KELVIN, 2))
          .append(",\"feels_like\":").append(num(temp - (wind > 2 && temp < 11 ? wind : 0) + KELVIN, 2))
          .append(",\"temp_min\":").append(num(Math.min(temp, range[0]) + KELVIN, 2))
          .append(",\"temp_max\":").append(num(Math.max(temp, range[1]) + KELVIN, 2))
          .append(",\"pressure\":").append(pressure(city, now))
          .append(",\"humidity\":").append(humidity(city, now, id)).append("},");
        // Visibility is fixed at 4000 in wet weather and 10000 otherwise, whereas the real service
        // reports varying values.
        sb.append("\"visibility\":").append(isWet(id) ? 4000 : 10000).append(',');
        sb.append("\"wind\":{\"speed\":").append(num(wind, 2))
          .append(",\"deg\":").append(windDegree(city, now)).append("},");
        sb.append("\"clouds\":{\"all\":").append(cloudiness(id)).append("},");
        if (isWet(id)) {
            // one hour's share of the 3-hour amount
            sb.append(isSnow(id) ? "\"snow\"" : "\"rain\"").append(":{\"1h\":")
              .append(num(precipitation3h(id) / 3.0, 2)).append("},");
        }
        sb.append("\"dt\":").append(now).append(',');
        sb.append("\"sys\":{\"type\":1,\"id\":").append(city.id % 10000)
          .append(",\"message\":0.0,\"country\":\"").append(city.country)
          .append("\",\"sunrise\":").append(sun[0]).append(",\"sunset\":").append(sun[1]).append("},");
        sb.append("\"timezone\":").append(timezoneOffset(city)).append(',');
        sb.append("\"id\":").append(city.id).append(',');
        sb.append("\"name\":\"").append(escape(city.name)).append("\",");
        sb.append("\"cod\":200}");
        return sb.toString();
    }

    static String hourlyForecast(City city, long now, int count) {
        SimpleDateFormat dtText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dtText.setTimeZone(TimeZone.getTimeZone("UTC"));
        long first = (now / 10800L + 1) * 10800L; // next 3-hour step (UTC)
        StringBuilder sb = new StringBuilder();
        sb.append("{\"cod\":\"200\",\"message\":0,\"cnt\":").append(count).append(",\"list\":[");
        for (int i = 0; i < count; i++) {
            long t = first + i * 10800L;
            int id = weatherId(city, t);
            boolean day = isDaytime(city, t);
            double temp = temperature(city, t);
            int pressure = pressure(city, t);
            if (i > 0)
                sb.append(',');
            sb.append("{\"dt\":").append(t).append(',');
            sb.append("\"main\":{\"temp\":").append(num(temp + KELVIN, 2))
              .append(",\"temp_min\":").append(num(temp + KELVIN, 2))
              .append(",\"temp_max\":").append(num(temp + KELVIN, 2))
              .append(",\"pressure\":").append(pressure)
              .append(",\"sea_level\":").append(pressure)
              .append(",\"grnd_level\":").append(pressure - 4)
              .append(",\"humidity\":").append(humidity(city, t, id))
              .append(",\"temp_kf\":0},");
            sb.append("\"weather\":[");
            appendWeather(sb, id, day);
            sb.append("],");
            sb.append("\"clouds\":{\"all\":").append(cloudiness(id)).append("},");
            sb.append("\"wind\":{\"speed\":").append(num(windSpeed(city, t, id), 2))
              .append(",\"deg\":").append(windDegree(city, t)).append("},");
            if (isWet(id)) {
                sb.append(isSnow(id) ? "\"snow\"" : "\"rain\"").append(":{\"3h\":")
                  .append(num(precipitation3h(id), 2)).append("},");
            }
            sb.append("\"sys\":{\"pod\":\"").append(day ? 'd' : 'n').append("\"},");
            sb.append("\"dt_txt\":\"").append(dtText.format(new Date(t * 1000L))).append("\"}");
        }
        sb.append("],");
        appendCity(sb, city, now);
        sb.append('}');
        return sb.toString();
    }

    static String dailyForecast(City city, long now, int count) {
        long today = (long) Math.floor(localDays(city, now));
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        appendCity(sb, city, now);
        sb.append(",\"cod\":\"200\",\"message\":0.0,\"cnt\":").append(count).append(",\"list\":[");
        for (int i = 0; i < count; i++) {
            // local solar midnight and noon of the day, in UTC seconds
            long midnight = Math.round((today + i) * DAY - city.lon * 240.0);
            long noon = midnight + 43200;
            int id = weatherId(city, midnight + 13 * 3600);
            long[] sun = sunTimes(city, noon);
            double[] range = dayRange(city, noon);
            double rain = 0, snow = 0;
            for (int h = 0; h < 24; h += 3) {
                int slot = weatherId(city, midnight + h * 3600 + 5400);
                if (isSnow(slot))
                    snow += precipitation3h(slot);
                else if (isWet(slot))
                    rain += precipitation3h(slot);
            }
            if (i > 0)
                sb.append(',');
            sb.append("{\"dt\":").append(noon)
              .append(",\"sunrise\":").append(sun[0]).append(",\"sunset\":").append(sun[1]).append(',');
            sb.append("\"temp\":{\"day\":").append(num(temperature(city, midnight + 12 * 3600) + KELVIN, 2))
              .append(",\"min\":").append(num(range[0] + KELVIN, 2))
              .append(",\"max\":").append(num(range[1] + KELVIN, 2))
              .append(",\"night\":").append(num(temperature(city, midnight + 22 * 3600) + KELVIN, 2))
              .append(",\"eve\":").append(num(temperature(city, midnight + 18 * 3600) + KELVIN, 2))
              .append(",\"morn\":").append(num(temperature(city, midnight + 9 * 3600) + KELVIN, 2))
              .append("},");
            sb.append("\"pressure\":").append(pressure(city, noon))
              .append(",\"humidity\":").append(humidity(city, noon, id)).append(',');
            sb.append("\"weather\":[");
            appendWeather(sb, id, true);
            sb.append("],");
            sb.append("\"speed\":").append(num(windSpeed(city, noon, id), 2))
              .append(",\"deg\":").append(windDegree(city, noon))
              .append(",\"clouds\":").append(cloudiness(id))
              .append(",\"pop\":").append(rain + snow > 0 ? "0.8" : "0");
            if (rain > 0)
                sb.append(",\"rain\":").append(num(rain, 2));
            if (snow > 0)
                sb.append(",\"snow\":").append(num(snow, 2));
            sb.append('}');
        }
        sb.append("]}");
        return sb.toString();
    }

    /** Lowest and highest temperature (°C) of the city's local day containing t. */
    static double[] dayRange(City city, long t) {
        long midnight = Math.round(Math.floor(localDays(city, t)) * DAY - city.lon * 240.0);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int m = 0; m < 24 * 60; m += 30) {
            double temp = temperature(city, midnight + m * 60L);
            min = Math.min(min, temp);
            max = Math.max(max, temp);
        }
        return new double[]{min, max};
    }

    private static void appendWeather(StringBuilder sb, int id, boolean day) {
        sb.append("{\"id\":").append(id)
          .append(",\"main\":\"").append(group(id))
          .append("\",\"description\":\"").append(description(id))
          .append("\",\"icon\":\"").append(icon(id, day)).append("\"}");
    }

    private static void appendCity(StringBuilder sb, City city, long now) {
        long[] sun = sunTimes(city, now);
        sb.append("\"city\":{\"id\":").append(city.id)
          .append(",\"name\":\"").append(escape(city.name))
          .append("\",\"coord\":{\"lat\":").append(num(city.lat, 4)).append(",\"lon\":").append(num(city.lon, 4))
          .append("},\"country\":\"").append(city.country)
          .append("\",\"population\":").append(city.population)
          .append(",\"timezone\":").append(timezoneOffset(city))
          .append(",\"sunrise\":").append(sun[0]).append(",\"sunset\":").append(sun[1]).append('}');
    }

    static String error(int cod, String message) {
        return "{\"cod\":\"" + cod + "\",\"message\":\"" + escape(message) + "\"}";
    }

    private static String num(double value, int decimals) {
        String s = String.format(Locale.US, "%." + decimals + "f", value);
        // avoid "-0.00"
        return s.matches("-0\\.0*") ? s.substring(1) : s;
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20)
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
