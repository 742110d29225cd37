/*
 * Mutable holder that pairs a WeatherInfo with a CommonUtilities.ResultCode, so one return value
 * can carry both. Each field stays null until its setter is called.
 */
package main.java.com.iloiacono.what2wear.custom;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

public class InfoResponse {
    private WeatherInfo info;
    private CommonUtilities.ResultCode resultCode;

    public WeatherInfo getInfo() {
        return info;
    }

    public void setInfo(WeatherInfo info) {
        this.info = info;
    }

    public CommonUtilities.ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(CommonUtilities.ResultCode resultCode) {
        this.resultCode = resultCode;
    }
}
