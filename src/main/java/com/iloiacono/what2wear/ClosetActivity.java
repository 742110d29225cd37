/*
 * Shows a closet chooser with a spinner and two buttons in a Fragment; whichever button is pressed
 * opens MyClothesActivity with a gender name and the spinner position as extras. The spinner
 * listener stores the chosen position in selectedCloset, and each click reads that field, so the
 * latest selection is sent.
 */
package main.java.com.iloiacono.what2wear;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import main.java.com.iloiacono.what2wear.database.DatabaseManager;

public class ClosetActivity extends Fragment {
    Integer selectedCloset = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_closet, container, false);
        // Loads a script font from the app assets, applied below to both gender buttons.
        Typeface tf = Typeface.createFromAsset(inflater.getContext().getAssets(), "segoe_script.ttf");

        final Spinner spinner = rootView.findViewById(R.id.spinner1);

        // Preselects position 1, matching the field's starting value, until the user picks another
        // entry.
        spinner.setSelection(selectedCloset);
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        // Here you get the position of the item which is selected by an user.
                        selectedCloset = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        Button womenButton = rootView.findViewById(R.id.womenButton);
        womenButton.setTypeface(tf);

        womenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ClosetActivity.this.getActivity(), MyClothesActivity.class);
                // The enum's string form is sent under "gender"; AddDressActivity reads an extra
                // with this key and looks it up with getGenderByName.
                intent.putExtra("gender", DatabaseManager.Gender.WOMAN.toString());
                intent.putExtra("closet", selectedCloset);
                startActivity(intent);
            }
        });

        Button menButton = rootView.findViewById(R.id.menButton);
        menButton.setTypeface(tf);

        menButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ClosetActivity.this.getActivity(), MyClothesActivity.class);
                intent.putExtra("gender", DatabaseManager.Gender.MAN.toString());
                intent.putExtra("closet", selectedCloset);
                startActivity(intent);
            }
        });

        return rootView;
    }
}
