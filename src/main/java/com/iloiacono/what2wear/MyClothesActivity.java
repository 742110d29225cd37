/*
 * Lets the user browse clothing images for one gender, filtered by a type spinner and a category
 * spinner, from either stock drawable resources (closet 0) or the user's own jpg photos (closet
 * 1). onCreate reads the gender and closet extras, then fills the type spinner and the category
 * spinner. Picking a type rebuilds the category spinner, and picking a category or resuming the
 * activity rebuilds the horizontal gallery through loadGallery. The fields types, categories,
 * gender and selectedCloset link these steps, because spinner positions are used as indexes into
 * the cached lists. Tapping an image opens a zoom dialog, and in closet 1 a long press deletes an
 * item while the trailing add icon opens AddDressActivity.
 */
package main.java.com.iloiacono.what2wear;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.database.DatabaseManager;
import main.java.com.iloiacono.what2wear.model.Categories;
import main.java.com.iloiacono.what2wear.model.Clothes;
import main.java.com.iloiacono.what2wear.model.Genders;
import main.java.com.iloiacono.what2wear.model.My_Clothes;
import main.java.com.iloiacono.what2wear.model.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyClothesActivity extends AppCompatActivity {
	private static final Logger log = LoggerFactory.getLogger(MyClothesActivity.class);

	private DatabaseManager dbManager;
	private Spinner spinner2, spinner3;
	/**
	 * Picks the gallery source: 0 shows stock clothes and 1 shows the user's own items. Any other
	 * value makes loadGallery add nothing. It stays 0 when the "closet" extra is absent.
	 */
	Integer selectedCloset = 0;
    Bitmap bitmap;
    List<Types> types;
    List<Categories> categories;
    /**
     * Set only when the "gender" extra is present. addItemsOnSpinner3, both zoom dialogs and the
     * add icon's click handler all read its id or name.
     */
    Genders gender;
    public GridView gridview;
    LinearLayout imageGallery;
    ImageView background;
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_clothes);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

		dbManager = DatabaseManager.getInstance(this);

		imageGallery = findViewById(R.id.imageGallery);
		background = findViewById(R.id.background);

        spinner2 = findViewById(R.id.spinner2);
        spinner3 = findViewById(R.id.spinner3);

        // check for intent extra to get the gender to show
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // The gender name passed by the caller is resolved to its database row, so its id can
            // filter categories later.
            if(extras.containsKey("gender")){
                String strGender = extras.getString("gender");
                gender = dbManager.getGenderByName(strGender);
            }

            if(extras.containsKey("closet"))
                selectedCloset = extras.getInt("closet");
        }

        // Order matters here: addItemsOnSpinner3 reads types at spinner2's selected position, so
        // the type list must be loaded first.
        addItemsOnSpinner2();
        addItemsOnSpinner3();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_clothes_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {
            // The help handler is shared with a view click callback. Here it is called with a null
            // view, which the handler does not read.
            onHelpClick(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        // Runs after onCreate and each time the activity comes back to the foreground, for example
        // after returning from AddDressActivity. This redraws the gallery for the current category
        // so that newly added items appear.
        loadGallery(spinner3.getSelectedItemPosition());
        super.onResume();
    }

	/**
	 * Loads every clothing type from the database into spinner2 and keeps the Types list so that a
	 * selected position can be mapped back to its id. Any exception is logged, and the spinner is
	 * left as it was.
	 */
	public void addItemsOnSpinner2(){
		try {
            List<String> list = new ArrayList<String>();
            types = dbManager.getAllTypes();

            for (Types t : types){
                // loading translate item
                Integer resTranslId = getResources().getIdentifier(t.getName().toLowerCase(Locale.US), "string", getPackageName());
                if(resTranslId != null)
                    list.add(getString(resTranslId));
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner2.setAdapter(dataAdapter);
            // Passing false selects the first row without animating.
            spinner2.setSelection(0, false);
            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A new type invalidates the current categories, so the category spinner and
                    // the gallery are rebuilt for that type.
                    addItemsOnSpinner3();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
		} catch (Exception e) {
			log.debug("Exception", e);
		}
	}

	/**
	 * Clears the gallery and loads the categories for the current gender and the selected type
	 * into spinner3. The result replaces the shared categories field that loadGallery indexes. Any
	 * exception, such as a missing gender, is logged and leaves the previous spinner contents in
	 * place.
	 */
	public void addItemsOnSpinner3(){
		try {
            // clear gallery
            imageGallery.removeAllViews();

            List<String> list = new ArrayList<String>();

            // spinner2's position indexes the cached types list. For example, position 2 selects
            // the third Types row, and that row's database id is used as the filter.
            long type = types.get(spinner2.getSelectedItemPosition()).getId();
            categories = dbManager.getCategoriesByType(gender.getId(), type);

            for (Categories t : categories){
                // loading translate item
                Integer resTranslId = getResources().getIdentifier(t.getName().toLowerCase(Locale.US), "string", getPackageName());
                if(resTranslId != null)
                    list.add(getString(resTranslId));
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner3.setAdapter(dataAdapter);
            spinner3.setSelection(0, false);
            spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // position is the selected row, which indexes the categories list.
                    loadGallery(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
		} catch (Exception e) {
			log.debug("Exception", e);
		}
	}

    /**
     * Shows the category at spinner position pos, using the gallery chosen by selectedCloset.
     */
    private void loadGallery(int pos){
        // The bounds check ignores positions outside the list. With three categories, pos -1
        // (nothing selected) or pos 3 draws nothing and leaves the gallery as it was.
        if((pos >= 0) && (pos < categories.size())){
            Categories category = categories.get(pos);

            if(selectedCloset == 0)
                addClothesToGallery(category.getName());
            else if(selectedCloset == 1)
                addMyClothesToGallery(category.getName());
        }
    }

    /**
     * Builds the gallery for closet 1. It shows one 300dp square view per saved My_Clothes item in
     * the category, then a 200dp by 300dp add icon. The first stock image of the same category is
     * shown faintly as the background.
     */
    private void addMyClothesToGallery(String category){
        // clear first every image in the gallery
        imageGallery.removeAllViews();

        // List myClothes filtered by category name
        List<My_Clothes> clothes = dbManager.getMyClothesByCategory(category);
        List<Clothes> images = dbManager.getClothesByCategory(category);            // list clothes image to add on background

        // show background with first elemente on List<Clothes>
        if(!images.isEmpty()){
            Integer bckResId = getResources().getIdentifier(images.get(0).getImage_name(), "drawable", getPackageName());
            background.setImageResource(bckResId);
            // The alpha is on a 0 to 255 scale, so 120 is about 47 percent opacity.
            background.setAlpha(120);	                            // set alpha to about 50%
        }

        for(My_Clothes item : clothes){
        	Integer width = (int) getResources().getDimension(R.dimen.dim300dp);
            Integer height = (int) getResources().getDimension(R.dimen.dim300dp);
            imageGallery.addView(getImageView(item, width, height));
        }

        // add (+) icon
        Integer add_width = (int) getResources().getDimension(R.dimen.dim200dp);
        Integer add_height = (int) getResources().getDimension(R.dimen.dim300dp);
        // The add icon is appended even when the category is empty, so the user can still create
        // the first item. Passing create=true makes its click open AddDressActivity instead of a
        // zoom dialog.
        imageGallery.addView(getImageView(R.drawable.icon_add, add_width, add_height, true));

        if(clothes.size() == 0)
            Toast.makeText(this, getString(R.string.noItems), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the gallery for closet 0 from stock drawables only. Unlike the closet 1 gallery, it
     * adds no add icon and no long-press delete.
     */
    private void addClothesToGallery(String category){
        // clear first every image in the gallery
        imageGallery.removeAllViews();

        List<Clothes> clothes = dbManager.getClothesByCategory(category);

        // show background with first elemente on List<Clothes>
        if(!clothes.isEmpty()){
            Integer bckResId = getResources().getIdentifier(clothes.get(0).getImage_name(), "drawable", getPackageName());
            background.setImageResource(bckResId);
            background.setAlpha(120);	                            // set alpha to about 50%
        }

        for(Clothes item : clothes){
            // get drawable reference by name
            Integer resId = getResources().getIdentifier(item.getImage_name(), "drawable", getPackageName());

        	Integer width = (int) getResources().getDimension(R.dimen.dim300dp);
            Integer height = (int) getResources().getDimension(R.dimen.dim300dp);
            imageGallery.addView(getImageView(resId, width, height, false));
        }
        
        if(clothes.size() == 0)
        	Toast.makeText(this, getString(R.string.noItems), Toast.LENGTH_SHORT).show();
    }

    /**
     * Create the ImageView to add on gallery layout istantly, from the given resId
     *
     * @param resId the image resource to load
     * @param width image widht in drawable resource (nomilized on different devices)
     * @param height image height in drawable resource (nomilized on different devices)
     * @param create true if the action is aimed to create a new object on database and redirect the user to the create page
     *
     * @return the new created ImageView to add on gallery
     */
    private View getImageView(Integer resId, Integer width, Integer height, final boolean create) {
        // Builds a fixed-size view with 5dp side margins. The create flag decides whether a tap
        // opens the add page or zooms the same resource.
        ImageView item = new ImageView(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins((int) getResources().getDimension(R.dimen.dim5dp), 0, (int) getResources().getDimension(R.dimen.dim5dp), 0);
        item.setLayoutParams(params);
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.setImageResource(resId);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(create){
					Intent intent = new Intent(getBaseContext(), AddDressActivity.class);

					// set data to pass to the next activity
					intent.putExtra("gender", gender.getName());
					intent.putExtra("closet", selectedCloset);
					intent.putExtra("type", spinner2.getSelectedItemPosition());
					intent.putExtra("category", spinner3.getSelectedItemPosition());

					startActivity(intent);
				}
            	else
            		clothesZoomDialog(resId);
            }
        });

        return item;
    }

    /**
     * Create the ImageView to add on gallery layout istantly, from the given path
     *
     * @param item My_Clothes object database item
     * @param width image widht in drawable resource (nomilized on different devices)
     * @param height image height in drawable resource (nomilized on different devices)
     *
     * @return the new created ImageView to add on gallery
     */
    private View getImageView(final My_Clothes item, Integer width, Integer height) {
        // The user's photo path is the My_Clothes directory plus the stored image name with a
        // ".jpg" suffix.
        final String filePath = CommonVariables.getMyClothesPath() + item.getImage_name() + ".jpg";

        final ImageView imageView = new ImageView(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins((int) getResources().getDimension(R.dimen.dim5dp), 0, (int) getResources().getDimension(R.dimen.dim5dp), 0);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // decode bitmap from file
        Bitmap bitmap = CommonUtilities.decodeBitmap(new File(filePath), this);
        // When the file cannot be decoded, a question-mark drawable is shown instead, and tapping
        // it zooms that placeholder rather than the missing file.
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    clothesZoomDialog(filePath);
                }
            });
        }else{
            imageView.setImageResource(R.drawable.question_mark);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clothesZoomDialog(R.drawable.question_mark);
                }
            });
        }

        // A long press is attached whether or not the bitmap loaded, so an item whose file is
        // missing can still be deleted.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteItem(item, filePath, imageView);
                // The long press is consumed, so no click follows it.
                return true;
            }
        });

        return imageView;

    }

    /**
     * Show the given drawable resource in a zoom dialog
     *
     * @param resId the drawable resource to show
     */
    private void clothesZoomDialog(Integer resId){
        String dialogTitle = "";

        // The title is menswear only when the gender name equals the MAN constant's text. Every
        // other gender gets ladieswear.
        if(gender.getName().compareTo(DatabaseManager.Gender.MAN.toString()) == 0)
            dialogTitle = getString(R.string.menswear);
        else
            dialogTitle = getString(R.string.ladieswear);

        final Dialog dialog = new Dialog(MyClothesActivity.this, R.style.AppCompatDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_zoom);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);

        TextView dTitleView = dialog.findViewById(R.id.dialogTitle);
        dTitleView.setText(dialogTitle);

        // Despite the local name, this is the dialog's cancel button, and it only dismisses the
        // dialog.
        Button buttonOK = dialog.findViewById(R.id.dialogButtonCancel);
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView image = dialog.findViewById(R.id.dialogImage);
        image.setImageResource(resId);
        dialog.show();
    }

    /**
     * Show the image file at the given path in a zoom dialog
     *
     * @param path the path of the image file to show
     */
    private void clothesZoomDialog(String path){
        String dialogTitle = "";

        if(gender.getName().compareTo(DatabaseManager.Gender.MAN.toString()) == 0)
            dialogTitle = getString(R.string.menswear);
        else
            dialogTitle = getString(R.string.ladieswear);

        final Dialog dialog = new Dialog(MyClothesActivity.this, R.style.AppCompatDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_zoom);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);

        TextView dTitleView = dialog.findViewById(R.id.dialogTitle);
        dTitleView.setText(dialogTitle);

        Button buttonOK = dialog.findViewById(R.id.dialogButtonCancel);
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView image = dialog.findViewById(R.id.dialogImage);
        // The file is decoded again here, not reused from the gallery view. If decoding returns
        // null, the image view keeps whatever the layout provides.
        Bitmap bitmap = CommonUtilities.decodeBitmap(new File(path), this);
        if(bitmap != null)
            image.setImageBitmap(bitmap);

        dialog.show();
    }

    /**
     * Ask the user to confirm the deletion of a clothes item, optionally deleting its image file too
     *
     * @param item the database item to delete
     * @param filePath the path of the item image file
     * @param imageView the view to remove from the gallery
     */
    private void deleteItem(final My_Clothes item, final String filePath, final View imageView){
        // Acts as a flag for the "also delete image" checkbox: it is non-empty exactly while the
        // box is checked.
        final List<CharSequence> selectedItems = new ArrayList<>();
        final CharSequence [] items = {getString(R.string.delete_image)};

        final Dialog dialog = new Dialog(MyClothesActivity.this, R.style.AppCompatDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(true);

        TextView title = dialog.findViewById(R.id.title);
        title.setText(getString(R.string.delete_dialog_title));
        ImageView icon = dialog.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_attention);
        TextView message = dialog.findViewById(R.id.message);
        message.setText(getString(R.string.delete_dialog_body));

        CheckBox checkBox = dialog.findViewById(R.id.choice);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(getString(R.string.delete_image));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking adds the single entry and unchecking removes index 0. Because the two
                // events alternate, the list never holds more than one entry.
                if (isChecked)
                    selectedItems.add(items[0]);
                else
                    selectedItems.remove(0);
            }
        });

        Button buttonOK = dialog.findViewById(R.id.buttonOK);
        buttonOK.setVisibility(View.VISIBLE);
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // execute delete on database
                dbManager.deleteMyClothesElement(item);

                if(!selectedItems.isEmpty())
                    CommonUtilities.deleteFile(filePath);

                // remove view from the gallery
                imageGallery.removeView(imageView);

                dialog.dismiss();
            }
        });

        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setVisibility(View.VISIBLE);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Records a "help_click" event through CommonUtilities, then shows a help dialog whose text
     * depends on the closet being viewed. Any failure while building the dialog is logged and no
     * dialog is shown.
     */
    public void onHelpClick(View view){
        try{
            CommonUtilities.firebaseEvent("help_click", this);

            String bodyText = "";
            // Closet 0 gets the stock-clothes help text. Every other value gets the my-clothes
            // help text.
            if (selectedCloset == 0)
                bodyText = getString(R.string.help_clothes_text);
            else
                bodyText = getString(R.string.help_my_clothes_text);

            final Dialog dialog = new Dialog(MyClothesActivity.this, R.style.AppCompatDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_info);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);

            TextView title = dialog.findViewById(R.id.title);
            title.setText(getString(R.string.title_activity_my_clothes));
            ImageView icon = dialog.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_help);
            TextView message = dialog.findViewById(R.id.message);
            message.setText(bodyText);

            Button buttonOK = dialog.findViewById(R.id.buttonOK);
            buttonOK.setVisibility(View.VISIBLE);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }catch (Exception ex){
            log.debug("Exception", ex);
        }
    }
}
