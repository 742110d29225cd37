package main.java.com.iloiacono.what2wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.custom.ForecastInfo;
import main.java.com.iloiacono.what2wear.custom.ForecastListAdapter;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment that lists the next-days forecast and rebuilds the list when an info-updated broadcast
 * arrives with type NEXT_DAYS.
 */
public class NextDaysActivity extends Fragment {
	private static final Logger log = LoggerFactory.getLogger(NextDaysActivity.class);
    /** The list view */
    private ListView listView;
    /** The list with the data to show for each feed */
    private ArrayList<ForecastInfo> feeds = new ArrayList<>();

    ForecastListAdapter adapter;
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mContext = inflater.getContext();
    	// Reuses the hourly layout, so the layout must keep the R.id.list list view.
    	View view = inflater.inflate(R.layout.hourly, container, false);

        // Any failure while registering the receiver or filling the list is only logged. The view
        // is still returned, possibly with no adapter set.
        try{
            // Register the broadcast receiver to receiver status messages broadcasts
            getActivity().registerReceiver(fragReceiver, GetMainNotificationsFilter());

            // Get the reference to the list view
            listView = view.findViewById(R.id.list);
            updateWeatherInfoLayout(WeatherInfo.getInstance(mContext));
            
        }catch(Exception ex){
            log.debug("Exception", ex);
        }

    	return view;
    }

    @Override
    public void onDestroyView(){
        // Failures while unregistering are logged, and super.onDestroyView() still runs afterwards.
        try{
            // unregister the broadcast receiver
            if(fragReceiver != null)
                getActivity().unregisterReceiver(fragReceiver);

        }catch(Exception ex){
            log.debug("Exception", ex);
        }
        super.onDestroyView();
    }

    /**
     * Fill the weather info on the fragment layout
     *
     * @param info the object containing al weather data to show
     */
    private void updateWeatherInfoLayout(WeatherInfo info){
        // Each update builds a new adapter over the same feeds list and then hands it the
        // next-days items. Setting it on the list view replaces the previous adapter.
        adapter = new ForecastListAdapter(mContext, feeds, CommonVariables.ForecastType.NEXT_DAYS);
        adapter.setItems(info.getNextDaysInfo());
        listView.setAdapter(adapter);
    }

    /**
     * Broadcast receiver used by the fragment to receive messages from the service
     */
    BroadcastReceiver fragReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String action = intent.getAction();				// get the action
                String typeEvent  = intent.getStringExtra("type");    // additional informations to populate the activity

                log.debug("onReceive: " + action);

                // Both the action and the "type" extra must match before anything reloads. A
                // missing "type" extra makes compareTo throw, which the catch only logs.
                if(action.compareTo("com.iloiacono.what2wear.EVENT_INFO_UPDATED") == 0){
                    if(typeEvent.compareTo(CommonVariables.ForecastType.NEXT_DAYS.toString()) == 0){
                        // reload the cached next days data
                        WeatherInfo info = WeatherInfo.getInstance(context);

                        // The cached next-days file is read again and added into the shared
                        // WeatherInfo instance before the list is rebuilt.
                        info.addNextDaysInfo(CommonUtilities.readDataFromFile(CommonVariables.getFullPath()+CommonVariables.getCachedNextData()));
                        updateWeatherInfoLayout(info);
                    }
                }

            }catch(Exception ex){
                log.debug("Exception", ex);
            }
        }
    };

    /**
     * @return the filter for the weather info updated broadcast
     */
    private IntentFilter GetMainNotificationsFilter() {
        // This action string must stay identical to the one compared in onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iloiacono.what2wear.EVENT_INFO_UPDATED");
        return filter;
    }

}
