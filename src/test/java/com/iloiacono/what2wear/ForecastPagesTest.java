/*
 * Robolectric tests of the Now page and the hourly and next-days lists after a refresh. setUp
 * opens the main activity on the stub with Rome, then refreshes to Yakutsk. As a result, every
 * check reads data redrawn by that refresh, and below-zero temperatures serve as its marker. Pages
 * are found through WeatherRefreshTest helpers. The graph's label lines are read by reflection,
 * and list rows are read only after a forced layout.
 */
package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.stub.OpenWeatherMapStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

/** The Now page and the hourly and next-days lists, redrawn by a refresh from Rome to Yakutsk. */
@RunWith(RobolectricTestRunner.class)
public class ForecastPagesTest {
    /**
     * This stub is shared by setUp and tearDown and stopped after every test.
     */
    private OpenWeatherMapStub stub;
    private What2WearActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        stub = OpenWeatherMapStub.start(0);
        main = WeatherRefreshTest.open(stub, "Rome");
        // If a page still showed the first city's data, the city name and below-zero checks would
        // fail.
        WeatherRefreshTest.refresh(main, "Yakutsk");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nowPageShowsCurrentConditionsAndOneBarPerHour() throws Exception {
        View now = WeatherRefreshTest.page(main, NowActivity.class);
        assertEquals("Yakutsk", text(now, R.id.textSelectedCity));
        // The assertion message is the actual text, so a failure shows what was displayed.
        assertTrue(text(now, R.id.textCurrentTemp), text(now, R.id.textCurrentTemp).matches("-\\d+°C"));
        assertTrue(text(now, R.id.textCurrentDesc).length() > 0);

        GraphView graph = now.findViewById(R.id.tempGraph);
        assertEquals(View.VISIBLE, graph.getVisibility());
        assertEquals(1, graph.getSeries().size());
        Series<?> bars = graph.getSeries().get(0);
        int count = 0;
        // Every point between the lowest and highest X is visited, so each bar is counted once.
        for (Iterator<?> it = bars.getValues(bars.getLowestValueX(), bars.getHighestValueX()); it.hasNext(); count++)
            assertTrue("bars in °F, Yakutsk's below 0", ((DataPointInterface) it.next()).getY() < 0);
        assertEquals("the 8 three-hour entries the app keeps", 8, count);

        // three labels, bottom to top: 2 °F under the lowest bar, the middle, the highest bar,
        // each at the line of its value
        graph.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 480, 360);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888));
        graph.draw(canvas); // the labels are measured in a first frame
        graph.draw(canvas);
        double low = bars.getLowestValueY() - 2, high = bars.getHighestValueY();
        // The map's values are the label values of the vertical grid lines. They are sorted
        // because map order is not relied on.
        List<Double> lines = new ArrayList<>(((Map<Integer, Double>) AppTestSupport.field(GridLabelRenderer.class, "mStepsVertical")
                .get(graph.getGridLabelRenderer())).values());
        Collections.sort(lines);
        // For example, bars from -30 to -20 °F give lines at -32, -26 and -20.
        assertEquals(Arrays.asList(low, (low + high) / 2, high), lines);
        float[] labels = new float[3];
        for (int i = 0; i < 3; i++)
            labels[i] = Float.parseFloat(graph.getGridLabelRenderer().getLabelFormatter().formatLabel(lines.get(i), false).replace("°C", ""));
        assertTrue(labels[0] < labels[1] && labels[1] < labels[2]);
        // The °F to °C conversion is linear, so the middle label is the mean of the ends. For
        // example, -32, -26 and -20 °F become -35.56, -32.22 and -28.89 °C.
        assertEquals((labels[0] + labels[2]) / 2, labels[1], 0.01);
    }

    @Test
    public void listsFillAndRowsOpenTheirOutfit() {
        ListView hourly = list(HourlyActivity.class);
        ListView days = list(NextDaysActivity.class);
        // Hourly keeps 8 three-hour entries. Next days only needs at least 5.
        assertEquals(8, hourly.getAdapter().getCount());
        assertTrue(days.getAdapter().getCount() >= 5);
        for (ListView list : new ListView[] {hourly, days})
            assertTrue(text(row(list, 0), R.id.itemTemp).startsWith("-"));

        row(hourly, 1).performClick();
        Intent outfit = shadowOf(main).getNextStartedActivity();
        assertEquals(WardrobeActivity.class.getName(), outfit.getComponent().getClassName());
        // The clicked row's position travels as FORECAST_HOURLY, and the wardrobe shows that same
        // entry's temperature.
        assertEquals(1, outfit.getIntExtra(CommonVariables.FORECAST_HOURLY, -1));
        WardrobeActivity wardrobe = Robolectric.buildActivity(WardrobeActivity.class, outfit).setup().get();
        assertEquals(text(row(hourly, 1), R.id.itemTemp), text(wardrobe.getWindow().getDecorView(), R.id.wardrobeTemperature));
        // A jacket is shown for Yakutsk's below-zero hour.
        assertEquals(View.VISIBLE, wardrobe.findViewById(R.id.jacketImage).getVisibility());
        row(days, 2).performClick();
        // Next-days rows pass their position as FORECAST_NEXTDAYS instead.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra(CommonVariables.FORECAST_NEXTDAYS, -1));
    }

    /** An hour's "12:00" is noon, in daylight, on the outfit and on the card it shares. */
    @Test
    public void noonHourIsDaytime() throws Exception {
        WeatherInfo info = WeatherInfo.getInstance(main);
        // The hour is forced to "12:00", and sunrise and sunset are written straight into
        // WeatherInfo's private fields.
        info.getHourlyInfo().get(0).setTime("12:00");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 7);
        AppTestSupport.field(WeatherInfo.class, "sunrise").set(info, day.getTime());
        // Minutes and seconds keep the current time, so sunrise falls between 7:00 and 8:00 and
        // sunset between 17:00 and 18:00, with noon always between them.
        day.set(Calendar.HOUR_OF_DAY, 17);
        AppTestSupport.field(WeatherInfo.class, "sunset").set(info, day.getTime());

        Intent outfit = new Intent(main, WardrobeActivity.class).putExtra(CommonVariables.FORECAST_HOURLY, 0);
        WardrobeActivity wardrobe = Robolectric.buildActivity(WardrobeActivity.class, outfit).setup().get();
        wardrobe.onShareClick(null);
        // The default of true means only an explicit false from the share intent passes.
        assertFalse(shadowOf(wardrobe).getNextStartedActivity().getBooleanExtra("isNight", true));
    }

    private ListView list(Class<? extends androidx.fragment.app.Fragment> page) {
        return (ListView) WeatherRefreshTest.page(main, page);
    }

    /** The row as the list lays it out. */
    private static View row(ListView list, int position) {
        // A ListView creates its children only when laid out. At 2000 px tall, the first rows
        // exist, and getChildAt counts from row 0 because nothing has scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
