package main.java.com.iloiacono.what2wear.custom;

/**
 * One row of the hourly or next-days list. temp and precipitation are display strings with their
 * unit (e.g. "20°C", "63%", "1.5mm"); code is a ywid weather code.
 */
public class ForecastInfo {
    private String time;
    private String temp;
    private String precipitation;
    private Integer code;
    private String text;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(String precipitation) {
        this.precipitation = precipitation;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
