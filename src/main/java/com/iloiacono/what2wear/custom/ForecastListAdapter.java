package main.java.com.iloiacono.what2wear.custom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import main.java.com.iloiacono.what2wear.R;
import main.java.com.iloiacono.what2wear.WardrobeActivity;
import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;

/**
 * Rows of the hourly or next-days list. Tapping a row opens the outfit for that forecast, passing
 * the row's index under w2w.forecast.hourly or w2w.forecast.nextDays.
 */
public class ForecastListAdapter extends ArrayAdapter<ForecastInfo> {

    private final CommonVariables.ForecastType type;

    public ForecastListAdapter(Context context, ArrayList<ForecastInfo> feeds, CommonVariables.ForecastType type) {
        super(context, R.layout.forecast_item, feeds);
        this.type = type;
    }

    /**
     * Replaces the rows; a null list leaves the list empty.
     */
    public void setItems(ArrayList<ForecastInfo> items) {
        clear();
        if (items != null)
            addAll(items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.forecast_item, parent, false);

        ForecastInfo item = getItem(position);
        ((TextView) convertView.findViewById(R.id.itemTime)).setText(item.getTime());
        ((ImageView) convertView.findViewById(R.id.itemIcon)).setImageURI(CommonUtilities.GetResourceURI(item.getCode(), null, getContext()));
        ((TextView) convertView.findViewById(R.id.itemTemp)).setText(item.getTemp());
        ((TextView) convertView.findViewById(R.id.itemPrecipitation)).setText(item.getPrecipitation());
        ((TextView) convertView.findViewById(R.id.itemText)).setText(item.getText());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WardrobeActivity.class);
                intent.putExtra(type == CommonVariables.ForecastType.HOURLY ? CommonVariables.FORECAST_HOURLY : CommonVariables.FORECAST_NEXTDAYS, position);
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}
