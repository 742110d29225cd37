/*
 * Fills the "now" screen with current conditions and an hourly temperature bar chart, using the
 * shared WeatherInfo instance and the cached hourly data file. updateWeatherInfoLayout does all
 * the drawing. It runs once when the view is created, and again whenever the EVENT_INFO_UPDATED
 * broadcast reaches the receiver, which is registered in onCreateView and released in
 * onDestroyView. Chart values are held in Fahrenheit whatever unit is chosen, and are turned back
 * into Celsius only for axis labels, bar colours and tap toasts. Each step catches its exceptions
 * into a debug log, so a failure leaves the screen partly filled rather than crashing.
 */
package main.java.com.iloiacono.what2wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.ValueDependentColor;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.text.SimpleDateFormat;
import java.util.Locale;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.custom.ForecastInfo;
import main.java.com.iloiacono.what2wear.weather.WeatherForecastProvider;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NowActivity extends Fragment {

    private static final Logger log = LoggerFactory.getLogger(NowActivity.class);
    private View rootView;
    private WeatherInfo info;

    /**
     * Redraws the layout on the update broadcast. A null action or a failing redraw ends in the
     * debug log instead of escaping onto the main thread.
     */
    BroadcastReceiver fragReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String action = intent.getAction();
                log.debug("onReceive: " + action);

                if(action.compareTo("com.iloiacono.what2wear.EVENT_INFO_UPDATED") == 0)
                    updateWeatherInfoLayout();
            }
            catch (Exception ex)
            {
                log.debug("Exception", ex);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_now, container, false);

        try
        {
            // The receiver is registered once per created view and unregistered in
            // onDestroyView. The first draw runs straight away, so the layout is filled before
            // any broadcast comes in.
            getActivity().registerReceiver(fragReceiver, GetMainNotificationsFilter());
            updateWeatherInfoLayout();
        }
        catch (Exception ex)
        {
            log.debug("Exception", ex);
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, for
        // example when registration in onCreateView failed, so the call sits in a try and the
        // error is only logged.
        try
        {
            if(fragReceiver != null)
                getActivity().unregisterReceiver(fragReceiver);
        }
        catch (Exception ex)
        {
            log.debug("Exception", ex);
        }

        super.onDestroyView();
    }

    /**
     * Sets every widget again on each call, so repeated broadcasts just overwrite earlier values;
     * removeAllSeries further down keeps a second call from stacking another bar series on the
     * chart.
     */
    private void updateWeatherInfoLayout()
    {
        try
        {
            log.debug("updateWeatherInfoLayout");
            String text = "";

            info = WeatherInfo.getInstance(getContext());
            // The cached hourly file is read again on every call and handed to WeatherInfo, which
            // then supplies getHourlyInfo for the chart below.
            String data = CommonUtilities.readDataFromFile(CommonVariables.getFullPath() + CommonVariables.getCachedHourlyData());
            info.addHourlyInfo(data);

            if(info == null)
            {
                log.debug("Info not available");
                return;
            }

            WeatherInfo.TempUnit unit = CommonUtilities.getSelectedTempUnit(getActivity());
            WeatherInfo.SpeedUnit speedUnit = CommonUtilities.getSelectedSpeedUnit(getActivity());
            // text is the unit suffix, reused for every temperature label and stripped from the
            // hourly temperatures before they are parsed.
            text = (unit == WeatherInfo.TempUnit.FARHENHEIT ? "°F" : "°C");

            ((TextView)rootView.findViewById(R.id.textCurrentDesc)).setText(info.getCurrentText());
            ((TextView)rootView.findViewById(R.id.textSelectedCity)).setText(info.getDisplayName());
            ((TextView)rootView.findViewById(R.id.textCurrentTemp)).setText(info.getCurrentTemp() + text);

            ImageView imageView = rootView.findViewById(R.id.imageCurrentConditions);
            // The condition icon is looked up by name at run time, so a current code of 32
            // resolves the drawable named ywhd_32, shown through an android.resource URI built
            // from its id.
            String drawableName = "ywhd_" + info.getCurrentCode();
            String packageName = getActivity().getPackageName();
            Uri imageUri = Uri.parse("android.resource://" + packageName + "/" + getResources().getIdentifier(drawableName , "drawable", packageName));
            imageView.setImageURI(imageUri);

            TextView textView = rootView.findViewById(R.id.textRealTemp);
            Float temp = info.getRealTemp();

            // The feels-like value is converted only when Fahrenheit is chosen; otherwise the
            // stored value is shown unchanged with the °C suffix.
            if(unit == WeatherInfo.TempUnit.FARHENHEIT)
                textView.setText(CommonUtilities.convertCelsiusToFarhenheit(temp) + text);
            else
                textView.setText(temp + text);

            ((TextView)rootView.findViewById(R.id.textHumidity)).setText(info.getCurrentHumidity() + "%");

            textView = rootView.findViewById(R.id.textWind);
            String windSpeed = info.getCurrentWindSpeed().toString();
            textView.setText(speedUnit == WeatherInfo.SpeedUnit.MPH ? windSpeed + "mph" : windSpeed + "Km/h");

            ((TextView)rootView.findViewById(R.id.textSunrise)).setText(CommonUtilities.formatDate(info.getSunrise(), "HH:mm"));
            ((TextView)rootView.findViewById(R.id.textSunset)).setText(CommonUtilities.formatDate(info.getSunset(), "HH:mm"));
            ((TextView)rootView.findViewById(R.id.textIndexDesc)).setText(info.getRealTempDesc());

            RelativeLayout mainLayout = rootView.findViewById(R.id.layoutMain);

            Drawable drawable = null;
            WeatherInfo.Condition condition = info.getWeatherCondition();

            // Night has three backgrounds and day has five. At night, snowing and clear weather
            // both fall to the default night image, while by day RAIN_PROBABILITY and OTHER share
            // the cloudy one.
            if(info.getIsNight())
            {
                switch (condition)
                {
                    case STORMING:
                        drawable = getResources().getDrawable(R.drawable.background_temporale_notte);
                        break;

                    case RAINING:
                    case RAIN_PROBABILITY:
                        drawable = getResources().getDrawable(R.drawable.background_nuvoloso_notte);
                        break;

                    default:
                        drawable = getResources().getDrawable(R.drawable.background_notte);
                        break;
                }
            }
            else
            {
                switch (condition)
                {
                    case STORMING:
                        drawable = getResources().getDrawable(R.drawable.background_temporale);
                        break;

                    case RAINING:
                        drawable = getResources().getDrawable(R.drawable.background_pioggia);
                        break;

                    case RAIN_PROBABILITY:
                    case OTHER:
                        drawable = getResources().getDrawable(R.drawable.background_nuvoloso);
                        break;

                    case SNOWING:
                        drawable = getResources().getDrawable(R.drawable.background_neve);
                        break;

                    default:
                        drawable = getResources().getDrawable(R.drawable.background_sereno);
                        break;
                }
            }

            drawable.setAlpha(200);
            mainLayout.setBackgroundDrawable(drawable);

            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM HH:mm:ss", Locale.getDefault());
            ((TextView)rootView.findViewById(R.id.textUpdate)).setText(getString(R.string.updated) + ": " +
                    dateFormat.format(CommonVariables.getProvider().getUpdateTime(WeatherForecastProvider.DataType.CURRENT)));

            // min and max track the Fahrenheit extremes across all hours. index doubles as the
            // bar's x position and as the label slot, so both arrays line up one entry per hour.
            Integer max = 0, min = 0, val = 0, index = 0;
            DataPoint[] dataPoints = new DataPoint[info.getHourlyInfo().size()];
            String[] labels = new String[info.getHourlyInfo().size()];

            for (ForecastInfo item : info.getHourlyInfo())
            {
                // Each hourly temperature carries the same suffix as text, so "21°C" becomes 21
                // before parsing; a value that is not a plain integer throws and ends the whole
                // update.
                val = Integer.parseInt(item.getTemp().replace(text, ""));

                // graph values are kept in Fahrenheit
                if(unit == WeatherInfo.TempUnit.CELSIUS)
                    val = CommonUtilities.convertCelsiusToFarhenheit(val);

                dataPoints[index] = new DataPoint(index, val);

                if(index == 0)
                    min = max = val;
                else
                {
                    if(val < min)
                        min = val;
                    else if(val > max)
                        max = val;
                }

                // Hour labels keep the first two characters of the time, so "14:00" becomes "14".
                labels[index] = item.getTime().substring(0, 2);
                index++;
            }


            // The viewport below starts exactly at min, so lowering it by two degrees keeps the
            // coldest bar above zero height; hours at 60, 64 and 70 °F give a y range of 58 to 70.
            min -= 2;

            // The axis labels are built in the display unit from the Fahrenheit bounds, truncated
            // to whole degrees, then shown as floats. Converted bounds of 15 and 25 yield 15.0°C,
            // 20.0°C and 25.0°C for bottom, middle and top.
            Float minY = (float) (unit == WeatherInfo.TempUnit.CELSIUS ? CommonUtilities.convertFarhenheitToCelsius(min).intValue() : min.intValue());
            Float maxY = (float) (unit == WeatherInfo.TempUnit.CELSIUS ? CommonUtilities.convertFarhenheitToCelsius(max).intValue() : max.intValue());
            String[] verticalLabels = new String[] {minY + text, (maxY + minY) / 2 + text, maxY + text};

            if(info.getHourlyInfo() != null && info.getHourlyInfo().size() > 0)
            {
                GraphView graphView = rootView.findViewById(R.id.tempGraph);
                graphView.setVisibility(View.VISIBLE);
                graphView.removeAllSeries();

                BarGraphSeries<DataPoint> barGraphSeries = new BarGraphSeries<>(dataPoints);

                barGraphSeries.setValueDependentColor(new ValueDependentColor<DataPoint>() {
                    @Override
                    public int get(DataPoint data) {
                        // Bars hold Fahrenheit, so each one is converted back to Celsius before a
                        // colour is picked, keeping the colour scale in Celsius whatever the
                        // display unit.
                        return CommonUtilities.getTemperatureColor(CommonUtilities.convertFarhenheitToCelsius(Float.valueOf((float)data.getY())));
                    }
                });

                // text is reassigned earlier, so the anonymous listener needs this final copy to
                // capture the suffix.
                final String finalText = text;
                barGraphSeries.setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series series, DataPointInterface dataPoint) {
                        Integer value = (int)dataPoint.getY();
                        // A tap reports the bar's Fahrenheit height, converted back when Celsius
                        // is the chosen unit.
                        value = unit == WeatherInfo.TempUnit.CELSIUS ? CommonUtilities.convertFarhenheitToCelsius(value) : value;

                        Toast.makeText(getActivity(), value + finalText, Toast.LENGTH_SHORT).show();
                    }
                });

                graphView.addSeries(barGraphSeries);

                StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphView);
                staticLabelsFormatter.setHorizontalLabels(labels);
                staticLabelsFormatter.setVerticalLabels(verticalLabels);
                graphView.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

                graphView.getGridLabelRenderer().setNumVerticalLabels(3);

                graphView.getGridLabelRenderer().setHighlightZeroLines(false);

                // The y bounds are set in Fahrenheit because the data points are, while the static
                // labels above already read in the display unit.
                graphView.getViewport().setMinY(min);
                graphView.getViewport().setMaxY(max);
                graphView.getViewport().setYAxisBoundsManual(true);

                // x runs from the first to the last bar index, so 24 hours give a range of 0 to 23
                // with no empty slot at either end.
                graphView.getViewport().setMinX(0);
                graphView.getViewport().setMaxX(info.getHourlyInfo().size()-1);
                graphView.getViewport().setXAxisBoundsManual(true);
            }
        }
        catch (Exception ex)
        {
            log.debug("Exception", ex);
        }
    }

    private IntentFilter GetMainNotificationsFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iloiacono.what2wear.EVENT_INFO_UPDATED");
        return filter;
    }
}
