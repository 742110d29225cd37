/*
 * Runs as a dialog-style activity that lists the template images for one clothing type and returns
 * the index of the one the user taps. The caller passes "type" as an index into DatabaseManager's
 * type list; getSelectedTemplateImage maps that type's name to one of the static image arrays and
 * stores it in mTemplateImage, which the list adapter shows. A tap returns RESULT_OK with the row
 * index under POSITION; leaving any other way returns RESULT_CANCELED.
 */
package main.java.com.iloiacono.what2wear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import main.java.com.iloiacono.what2wear.database.DatabaseManager;
import main.java.com.iloiacono.what2wear.model.Types;

/**
 * Dialog listing the clothes templates available for a given type
 */
public class TemplateSelectDialog extends Activity {

	public static final String POSITION = "POSITION";

	private ListView mListView;
	public static final Integer[] TW_TEMPLATE_IMAGE = { R.drawable.temp_tw_1, R.drawable.temp_tw_2,
			R.drawable.temp_tw_3, R.drawable.temp_tw_4 };

	public static final Integer[] BW_TEMPLATE_IMAGE = { R.drawable.temp_bw_1, R.drawable.temp_bw_2,
			R.drawable.temp_bw_3, R.drawable.temp_bw_4 };

	public static final Integer[] ACC_TEMPLATE_IMAGE = {R.drawable.temp_acc_1, R.drawable.temp_acc_2};
	
	public static final Integer[] SH_TEMPLATE_IMAGE = {R.drawable.temp_sh_1, R.drawable.temp_sh_2, R.drawable.temp_sh_3};
	
	public static final Integer[] SG_TEMPLATE_IMAGE = {R.drawable.temp_sg_1};
	
	/**
	 * Static, so when no "type" extra is given it keeps whatever array an earlier call chose.
	 */
	static Integer[] mTemplateImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.select_dialog);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("type")) {
				DatabaseManager dbMgr = DatabaseManager.getInstance(this);
				int selectedType = extras.getInt("type");
				// selectedType is a position in the list returned by getAllTypes, not a database
				// id.
				Types type = dbMgr.getAllTypes().get(selectedType);

				getSelectedTemplateImage(type);
			}
		}

		// RESULT_CANCELED is set first, so it stays the result unless a row is tapped.
		setResult(Activity.RESULT_CANCELED);
		mListView = findViewById(R.id.select_list);
		FaceTemplateListViewAdapter adapter = new FaceTemplateListViewAdapter(
				this, mTemplateImage);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v,
					final int position, long id) {

				Intent data = new Intent();
				// The position indexes the chosen array, e.g. tapping the third shoe template
				// returns 2.
				data.putExtra(POSITION, position);
				setResult(Activity.RESULT_OK, data);
				finish();
			}

		});
	}

	public static Integer[] getSelectedTemplateImage(Types type) {
		// Hands, head and neck accessories get the ACC images, bottom wear gets BW, jacket and top
		// wear get TW, shoes get SH, and sun accessories get SG. Any other name falls back to the
		// shoe templates.
		if (type.getName().compareTo(DatabaseManager.Category.ACCESSORY_HANDS.toString()) == 0 || type.getName().compareTo(DatabaseManager.Category.ACCESSORY_HEAD.toString()) == 0 || type.getName().compareTo(DatabaseManager.Category.ACCESSORY_NECK.toString()) == 0) {		
			mTemplateImage = ACC_TEMPLATE_IMAGE;
		}else if (type.getName().compareTo(DatabaseManager.Category.BOTTOM_WEAR.toString()) == 0) {		
			mTemplateImage = BW_TEMPLATE_IMAGE;	
		}else if (type.getName().compareTo(DatabaseManager.Category.JACKET.toString()) == 0 || type.getName().compareTo(DatabaseManager.Category.TOP_WEAR.toString()) == 0) {
			mTemplateImage = TW_TEMPLATE_IMAGE;
		}else if (type.getName().compareTo(DatabaseManager.Category.SHOES.toString()) == 0) {
			mTemplateImage = SH_TEMPLATE_IMAGE;		
		}
		else if (type.getName().compareTo(DatabaseManager.Category.ACCESSORY_SUN.toString()) == 0) {
			mTemplateImage = SG_TEMPLATE_IMAGE;		
		}
		else{
			mTemplateImage = SH_TEMPLATE_IMAGE;
		}
		return  mTemplateImage;
	}
	/**
	 * List adapter for the template images
	 */
	private class FaceTemplateListViewAdapter extends BaseAdapter {

		private Context mContext;
		private Integer[] mImages;
		private LayoutInflater layoutInflator;

		public FaceTemplateListViewAdapter(Context context, Integer[] images) {
			mContext = context;
			mImages = images;
		}

		@Override
		public int getCount() {
			// One row for each image in the array passed in.
			return mImages.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			// A new row is inflated on every call; convertView is not reused.
			layoutInflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflator.inflate(R.layout.mask_template_list,
					viewGroup, false);

			ImageView img = convertView
					.findViewById(R.id.ft_face_template_image);
			img.setImageResource(mImages[position]);

			return convertView;
		}
	}
}
