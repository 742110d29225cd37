package main.java.com.iloiacono.what2wear.custom;

/**
 * One day of the forecast as shown on the weather page and the widgets. Temperatures are already
 * in the selected unit; code is a ywid weather code.
 */
public class DayInfo {
    private Integer code;
    private String date;
    private String day;
    private Integer high;
    private Integer low;
    private String text;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Integer getHigh() {
        return high;
    }

    public void setHigh(Integer high) {
        this.high = high;
    }

    public Integer getLow() {
        return low;
    }

    public void setLow(Integer low) {
        this.low = low;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
