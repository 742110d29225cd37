/*
 * Preference row for choosing the widget's icon set from a dialog of IconItem entries; the row
 * shows the chosen set's image and name. The choice is stored in default shared preferences under
 * PREF_WIDGET_ICON_SET as the list index written as a string. A list given through setIcons is
 * shared between the dialog adapter, which marks one item checked and dismisses the dialog, and
 * onDialogClosed, which reads that mark, saves the index and updates the row.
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

public class WidgetIconPickerPreference extends ListPreference {

    /**
     * Changed in place by the adapter's row clicks. While it is null, onBindView and
     * onDialogClosed skip their scans.
     */
    private List<IconItem> icons;

	/**
	 * Row views found during onBindView and reused by onDialogClosed to show a new choice.
	 */
	private TextView summary;
	private ImageView icon;

	private Context mContext;
    private SharedPreferences preferences;
    /**
     * Row image: derived from the stored index when binding, and set to the chosen item's file
     * after a selection.
     */
    private Uri selectedIconFile;
	
	public WidgetIconPickerPreference(Context context, AttributeSet attrs) {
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
		// Reads the widget setting, not the app icon setting. A non-numeric stored string makes
		// Integer.parseInt throw. Example: "0" gives GetResourceURI the arguments 30 and 0.
		selectedIconFile = CommonUtilities.GetResourceURI(30,Integer.parseInt(preferences.getString(Preferences.PREF_WIDGET_ICON_SET, Preferences.DEF_WIDGET_ICON_SET)), mContext);
		icon = view.findViewById(R.id.iconSelected);
		// updateIcon needs the icon view found on the previous line.
		updateIcon();
		summary = view.findViewById(R.id.summary);
        // Shows the name of the first checked item. If no item is checked, the summary text is
        // left unchanged.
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
        // The flag from the base class is not used. Rows end the dialog by dismissing it, so the
        // checked item alone decides what is saved. Example: item 1 checked saves "1" and shows
        // item 1's file and name.
        if (icons != null)
            for (int i = 0; i < icons.size(); i++) {
                IconItem item = icons.get(i);
                if (item.isChecked()) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(Preferences.PREF_WIDGET_ICON_SET, String.valueOf(i));
                    // commit() writes synchronously and returns whether it succeeded; the result
                    // is not checked here.
                    editor.commit();
                    selectedIconFile = item.getFile();
                    updateIcon();
                    summary.setText(item.getName());
                    break;
                }
            }
	}

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // Pro users see a Cancel button only. Other users see a single button leading to the store
        // for more icons.
        if (LicenseChecker.isProUnlocked(mContext)){
            builder.setNegativeButton(mContext.getString(R.string.cancel),null);
            builder.setPositiveButton(null,null);
        }
        else {
            // Null text removes the button from the dialog.
            builder.setNegativeButton(null, null);
            builder.setPositiveButton(mContext.getString(R.string.settingMoreIcons),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToMarket();
                        }
                    });
        }

        // No list click listener is given, because each row's own click handler in getView does
        // the selection.
        builder.setAdapter(new CustomListPreferenceAdapter(mContext, R.layout.item_picker, icons), null);
    }

    /**
     * Public here. It records an analytics event, then launches the store page for the additional
     * package. It sets the check-icons flag only after the launch succeeds.
     */
    public void goToMarket(){

			try {
                CommonUtilities.firebaseEvent("more_icons_click", mContext);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ CommonVariables.getAdditionalpackage()));
				mContext.startActivity(i);
				CommonVariables.setCheckIcons(true);
			} catch (Exception e) {
				Toast.makeText(mContext, mContext.getString(R.string.not_available), Toast.LENGTH_SHORT).show();
			}
			
	}


	/**
	 * Displays selectedIconFile and keeps it as the view's tag. The icon view must have been
	 * looked up first.
	 */
	private void updateIcon() {
		icon.setImageURI(selectedIconFile);
		icon.setTag(selectedIconFile);
	}

    /**
     * Adapter over the preference's list. Checked flags set on row clicks are read later by
     * onDialogClosed.
     */
    public class CustomListPreferenceAdapter extends ArrayAdapter<IconItem> {

        private Context context;
        private int resource;
        private List<IconItem> icons;

        public CustomListPreferenceAdapter(Context context, int layoutResource,
                                           List<IconItem> objects) {
            super(context, layoutResource, objects);
            this.context = context;
            this.resource = layoutResource;
            this.icons = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a fresh row, caches its child views in a ViewHolder stored as the tag, and
            // notes the position the row was made for.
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
                        // Leaves exactly the tapped item checked. Example: with four items,
                        // tapping row 3 gives false, false, false, true.
                        for (int i = 0; i < icons.size(); i++) {
                            if (i == holder.position) {
                                icons.get(i).setChecked(true);
                            } else {
                                icons.get(i).setChecked(false);
                            }
                        }
                        // Closes the outer preference's dialog, which triggers onDialogClosed to
                        // persist the choice.
                        Dialog dialog = getDialog();
                        dialog.dismiss();
                    }
                });
            } else {

                // A reused row is given a new listener bound to the current position, because the
                // position kept in its holder belongs to the row it was first created for.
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
            // Applies to both new and reused rows, so text, image and radio state always follow
            // the current item.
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
