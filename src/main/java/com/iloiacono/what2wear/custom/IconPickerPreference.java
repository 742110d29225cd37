/*
 * Preference row that lets the user choose an icon set from a dialog listing IconItem entries, and
 * shows the chosen set's image and name in the row. The choice is stored in default shared
 * preferences under PREF_ICON_SET as the decimal string of the item's list index. setIcons
 * supplies one list that the dialog adapter changes and both callbacks read. Tapping a dialog row
 * marks only that item checked and dismisses the dialog. onDialogClosed then finds the checked
 * item, saves its index and refreshes the row.
 */
package main.java.com.iloiacono.what2wear.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import main.java.com.iloiacono.what2wear.R;
import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.common.LicenseChecker;
import main.java.com.iloiacono.what2wear.common.Preferences;

public class IconPickerPreference extends ListPreference {

    /**
     * Shared with the dialog adapter, which flips each item's checked flag. Null until setIcons is
     * called; while it is null, both callbacks skip their scan.
     */
    private List<IconItem> icons;

    /**
     * Views of the bound row, looked up in onBindView. onDialogClosed writes to them, so they are
     * the ones from the most recent bind.
     */
    private TextView summary;
    private ImageView icon;

    private Context mContext;
    private SharedPreferences preferences;
    /**
     * Image shown in the row. It is rebuilt from the stored index on each bind and replaced by the
     * chosen item's file when the dialog closes.
     */
    private Uri selectedIconFile;

    public IconPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void setIcons(List<IconItem> icons) {
        this.icons = icons;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Integer.parseInt throws NumberFormatException if the stored string is not a whole
        // number. Example: a stored "2" passes 30 and 2 to GetResourceURI.
        selectedIconFile = CommonUtilities.GetResourceURI(30,Integer.parseInt(preferences.getString(Preferences.PREF_ICON_SET, Preferences.DEF_ICON_SET)), mContext);
        icon = view.findViewById(R.id.iconSelected);
        // Must come after the findViewById above, because updateIcon writes to the icon field.
        updateIcon();
        summary = view.findViewById(R.id.summary);
        // The summary takes the first checked item's name. With no list or no checked item, the
        // layout's own text stays.
        if (icons != null)
            for (int i = 0; i < icons.size(); i++) {
                IconItem item = icons.get(i);
                if (item.isChecked()) {
                    summary.setText(item.getName());
                    break;
                }
            }
    }


    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // positiveResult is ignored because rows close the dialog by dismissing it, so the choice
        // is read from whichever item is checked. Example: with item 2 checked, "2" is saved and
        // item 2's file and name are shown. If no item is checked, nothing is saved.
        if (icons != null)
            for (int i = 0; i < icons.size(); i++) {
                IconItem item = icons.get(i);
                if (item.isChecked()) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(Preferences.PREF_ICON_SET, String.valueOf(i));
                    // apply() updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    editor.apply();
                    selectedIconFile = item.getFile();
                    updateIcon();
                    summary.setText(item.getName());
                    break;
                }
            }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // Pro users get only a Cancel button. Other users get only a button that opens the store
        // page for more icons.
        if (LicenseChecker.isProUnlocked(mContext)){
            builder.setNegativeButton(mContext.getString(R.string.cancel),null);
            // A null label leaves this button out of the dialog.
            builder.setPositiveButton(null,null);
        }
        else {
            builder.setNegativeButton(null, null);
            builder.setPositiveButton(mContext.getString(R.string.settingMoreIcons),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToMarket();
                        }
                    });
        }

        // setAdapter gets no click listener. Each row sets its own click handler in getView, which
        // updates the checked flags and dismisses the dialog.
        builder.setAdapter(new CustomListPreferenceAdapter(mContext, R.layout.item_picker, icons), null);
    }

    /**
     * Logs an analytics event, then opens the store details page for the package that
     * CommonVariables names. The check-icons flag is set only if startActivity returns without
     * throwing.
     */
    private void goToMarket() {
        try {
             CommonUtilities.firebaseEvent("more_icons_click", mContext);
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + CommonVariables.getAdditionalpackage()));
            mContext.startActivity(i);
            CommonVariables.setCheckIcons(true);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.not_available),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows selectedIconFile and also stores it as the view's tag. icon must already be bound.
     */
    private void updateIcon() {
        icon.setImageURI(selectedIconFile);
        icon.setTag(selectedIconFile);
    }

    /**
     * Dialog list adapter backed by the preference's own list, so the checked flags set here are
     * the ones onDialogClosed reads.
     */
    public class CustomListPreferenceAdapter extends ArrayAdapter<IconItem> {

        private Context context;
        private int resource;
        private List<IconItem> icons;

        private CustomListPreferenceAdapter(Context context, int layoutResource,
                                            List<IconItem> icons) {
            super(context, layoutResource, icons);
            this.context = context;
            this.resource = layoutResource;
            this.icons = icons;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row inflates the layout and caches its child views in a ViewHolder kept as the
            // view tag. It also records the position the row was created for.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resource, parent, false);
                holder = new ViewHolder();
                holder.iconName = convertView.findViewById(R.id.iconName);
                holder.iconImage = convertView.findViewById(R.id.iconImage);
                holder.radioButton = convertView.findViewById(R.id.iconRadio);
                holder.position = position;
                convertView.setTag(holder);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        // Checks only the tapped row and clears the rest. Example: with three
                        // items, tapping row 1 leaves the flags false, true, false.
                        for (int i = 0; i < icons.size(); i++) {
                            if (i == holder.position) {
                                icons.get(i).setChecked(true);
                            } else {
                                icons.get(i).setChecked(false);
                            }
                        }
                        // getDialog is the outer preference's dialog. Dismissing it leads to
                        // onDialogClosed, which saves the choice.
                        Dialog dialog = getDialog();
                        dialog.dismiss();
                    }
                });
            } else {

                // A recycled row gets a new listener that captures the current position, since its
                // holder still holds the position it was first created for.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < icons.size(); i++) {
                            if (i == position) {
                                icons.get(i).setChecked(true);
                            } else {
                                icons.get(i).setChecked(false);
                            }
                        }
                        Dialog dialog = getDialog();
                        dialog.dismiss();
                    }
                });

                holder = (ViewHolder) convertView.getTag();
            }
            // Runs for new and recycled rows alike, so the radio button always matches the item's
            // checked flag.
            holder.iconName.setText(icons.get(position).getName());
            holder.iconImage.setImageURI(icons.get(position).getFile());
            holder.radioButton.setChecked(icons.get(position).isChecked());
            return convertView;
        }

        private class ViewHolder {
            TextView iconName;
            RadioButton radioButton;
            ImageView iconImage;
            int position;
        }

    }


}
