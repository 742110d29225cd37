/*
 * Shows a two-page pager in which page 1 displays the current weather and a two-day forecast, page
 * 2 displays the clothes picked for that weather, and a banner ad sits under the pager. The
 * adapter creates a SectionFragment for each page and passes it page number 1 or 2; that number
 * decides which layout the fragment inflates and fills. Both pages share static state: the
 * WeatherInfo reference, the wardrobe ImageViews and the receiver-registration flag. Once the
 * views exist, updates arrive as broadcasts: download-started shows the spinner, info-updated of
 * type NOW refreshes both layouts, and refresh-wardrobe refreshes only the clothes.
 */
package main.java.com.iloiacono.what2wear;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Locale;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.database.DatabaseManager;
import main.java.com.iloiacono.what2wear.database.WardrobeMgr;
import main.java.com.iloiacono.what2wear.weather.DownloadInfo;
import main.java.com.iloiacono.what2wear.weather.ProviderData;
import main.java.com.iloiacono.what2wear.weather.WeatherForecastProvider;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment that owns the pager and the banner ad view, and pauses, resumes and destroys the ad as
 * its own lifecycle moves.
 */
public class TabbedActivity extends Fragment {
	private static final Logger log = LoggerFactory
			.getLogger(TabbedActivity.class);
	SectionsPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;

	private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_pagestrips, container, false);

		// The child fragment manager is used because the page fragments are nested inside this
		// fragment rather than attached to the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(this.getChildFragmentManager());	
		mViewPager = view.findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
        adView = view.findViewById(R.id.adView);
        // The banner is requested as soon as the view exists; onResume can request it again.
        CommonUtilities.loadBanner(getActivity(),adView);
		return view;
	}

	@Override
	public void onPause() 
    {
        if (adView != null) {
        	adView.pause();
        	}
        super.onPause();
    } 

    @Override
    public void onResume() 
    {
        // A global flag set outside this class asks for a fresh banner; clearing it after the load
        // means later resumes don't reload until the flag is set again.
        if(CommonVariables.isForceBannerReload()) 
        {
        	CommonUtilities.loadBanner(getActivity(),adView);
        	CommonVariables.setForceBannerReload(false);
        }
        
        if (adView != null) {
        	adView.resume();
        }
        super.onResume();
    } 

    @Override
    public void onDestroy() 
    {
        if (adView != null) {
        	// Child views are removed before destroy so the ad releases everything it holds before
        	// the fragment goes away.
        	adView.removeAllViews();
        	adView.destroy();
        	}
        super.onDestroy();
    } 

    /**
     * One page of the pager; page 1 is the weather view and page 2 is the wardrobe view, both
     * filled from the shared WeatherInfo and refreshed through fragReceiver.
     */
    public static class SectionFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";
		private static final Logger log = LoggerFactory
				.getLogger(SectionFragment.class);
		/**
		 * Copied from What2WearActivity.settings when the page-1 view is created.
		 */
		public static SharedPreferences settings;
		private static WeatherInfo info;
		private static WeatherForecastProvider provider;
		private static String searchCity;
		private View rootView;
		/**
		 * 1 for the weather page, 2 for the wardrobe page, read from ARG_SECTION_NUMBER.
		 */
		private int page;
        private ProgressBar progressBar;
		 
		/**
		 * These wardrobe views are static, so they point at the views of the most recent page-2
		 * fragment, and updateWardrobeLayout reads them from any instance.
		 */
		private static ImageView shoes;
		private static ImageView socks;
		private static ImageView bottomWear;
		private static ImageView underWear;
		private static ImageView topWear;
		private static ImageView jacket;
		private static ImageView neckAcc;
		private static ImageView handsAcc;
		private static ImageView headAcc;
		private static ImageView rainAcc;
		private static ImageView sunAcc;
		private static ImageView genderBtn;
		private static TextView temperature;
		private static ImageView icon;
		private static TextView date;
		/**
		 * Static, so the flag is shared by all instances: only the first fragment whose view is
		 * built registers its own receiver, and later instances skip registration until it is
		 * cleared in onDestroy.
		 */
		private static boolean receiversRegistered = false;

		public SectionFragment() {
		}
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Arguments must be set, as the adapter does; without them getArguments() is null and
			// this line throws.
			page = getArguments().getInt(ARG_SECTION_NUMBER);

            if (!receiversRegistered) {
                getActivity().registerReceiver(fragReceiver,
                        GetMainNotificationsFilter());
                receiversRegistered = true;
            }
            // Any page number other than 1 or 2 inflates nothing, so a new instance returns a null
            // view.
            switch (page) {
                case 1:{
                    rootView = inflater.inflate(
                            R.layout.fragment_main,
                            container, false);

                    progressBar = rootView
                            .findViewById(R.id.progressBar);

                    settings = What2WearActivity.settings;

                    provider = CommonVariables.getProvider();

                    // Set the city needed
                    TextView title = rootView
                            .findViewById(R.id.textSelectedCity);
                    title.setText(searchCity);

                    info = WeatherInfo
                            .getInstance(this.getContext());
                    ProviderData providerData = info.getProviderData();
                    // check if any Info is already available
                    if (providerData.getCurrentData() == null) {
                        // update info using the cached data
                        providerData = DownloadInfo.getProviderDataFromCache(WeatherForecastProvider.DataType.ALL);
                        if (providerData != null) {
                            try {
                                info.updateInfo(providerData);
                            } catch (Exception e) {
                                log.debug("Exception", e);
                            }
                        }
                    }

                    updateWeatherInfoLayout();
                    break;
                }
                case 2:{
                    rootView = inflater.inflate(R.layout.fragment_wardrobe,
                            container, false);
                    // set font
                    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "segoe_script.ttf");

                    shoes = rootView.findViewById(R.id.shoesImage);
                    socks = rootView.findViewById(R.id.socksImage);

                    bottomWear = rootView
                            .findViewById(R.id.bottomWearImage);

                    underWear = rootView
                            .findViewById(R.id.underWearImage);

                    topWear = rootView.findViewById(R.id.topWearImage);
                    jacket = rootView.findViewById(R.id.jacketImage);

                    neckAcc = rootView
                            .findViewById(R.id.neckAccImage);

                    handsAcc = rootView
                            .findViewById(R.id.handsAccImage);

                    headAcc = rootView
                            .findViewById(R.id.headAccImage);

                    rainAcc = rootView
                            .findViewById(R.id.rainAccImage);

                    sunAcc = rootView
                            .findViewById(R.id.sunAccImage);

                    icon = rootView.findViewById(R.id.wardrobeIcon);

                    genderBtn = rootView
                            .findViewById(R.id.imgButtonChange);

                    temperature = rootView.findViewById(R.id.wardrobeTemperature);
                    temperature.setTypeface(font);

                    date = rootView.findViewById(R.id.wardrobeDate);
                    date.setTypeface(font);

                    updateWardrobeLayout();

                    break;
                }
            }
			return rootView;
		}

		@Override
		public void onDestroy() {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that was never
				// registered, and the catch below logs that. Clearing the flag lets the next
				// fragment register again.
				if (receiversRegistered) {
					if (null != fragReceiver) {
						getActivity().unregisterReceiver(fragReceiver);
						receiversRegistered = false;
					}
				}
			} catch (Exception e) {
				log
						.debug("Exception", e);
			}
			super.onDestroy();
		}

		/**
		 * Turns the resultCode extra of an update broadcast into a short toast; a missing extra or
		 * an unknown code shows nothing.
		 */
		public void updateInfoCallback(Intent intent) {
			log.debug("UpdateInfoCallback");
			try {
				String returnString = intent
						.getStringExtra("resultCode");
				if (returnString != null) {
					if (returnString.compareTo(CommonUtilities.ResultCode.OK.toString()) == 0) {
						Toast.makeText(getActivity(),
								getString(R.string.infoUpdated),
								Toast.LENGTH_SHORT).show();
					} else if (returnString
							.compareTo(CommonUtilities.ResultCode.CONNECTION_ERROR.toString()) == 0) {
						Toast.makeText(getActivity(),
								getString(R.string.connectionError),
								Toast.LENGTH_SHORT).show();
					} else if (returnString
							.compareTo(CommonUtilities.ResultCode.NO_DATA_AVAILABLE.toString()) == 0) {
						Toast.makeText(getActivity(),
								getString(R.string.notfound), Toast.LENGTH_SHORT)
								.show();
					} else if (returnString
							.compareTo(CommonUtilities.ResultCode.GENERIC_ERROR.toString()) == 0) {
						Toast.makeText(getActivity(),
								getString(R.string.error), Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				log.debug("Exception", e);
			}
		}
		
		/**
		 * An Integer param is a drawable resource id, and a String param is a file name under the
		 * clothes folder, e.g. "abc" becomes getMyClothesPath() + "abc.jpg". Any other type
		 * returns without showing a dialog.
		 */
		private void clothesZoomDialog(final Object param){
			final Dialog zoomDialog;
			String title = new String();
			Integer res = null;
			String path = null;
			if(param instanceof Integer){
				res = (Integer) param;
			}else if(param instanceof String){
				path = CommonVariables.getMyClothesPath() + param + ".jpg";
			}else
				return;
			
			// The dialog title follows the selected gender: menswear for MAN, ladieswear
			// otherwise.
			if(CommonUtilities.getSelectedGender(getActivity()) == DatabaseManager.Gender.MAN)
				title = getString(R.string.menswear);
			else	
				title = getString(R.string.ladieswear);
			
			zoomDialog = new Dialog(getActivity(), R.style.AppCompatDialogStyle);
            zoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            zoomDialog.setContentView(R.layout.dialog_zoom);
            // Cancelable, so the back key closes it as well as the cancel button.
            zoomDialog.setCancelable(true);
            

            TextView titleView = zoomDialog.findViewById(R.id.dialogTitle);
            titleView.setText(title);

            Button cancelButton = zoomDialog.findViewById(R.id.dialogButtonCancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {zoomDialog.dismiss();} });

            ImageView image = zoomDialog.findViewById(R.id.dialogImage);
            if(res != null)
            	image.setImageResource(res);
            else if(path != null)
            	image.setImageBitmap(BitmapFactory.decodeFile(path, null));
            
         zoomDialog.show();
		}

		private void updateWardrobeLayout() {
			try {
				// The button shows the opposite gender's icon, meaning it acts as a switch to the
				// other gender.
				if (CommonUtilities.getSelectedGender(this.getContext()) == DatabaseManager.Gender.MAN)
					genderBtn.setImageResource(R.drawable.icon_female);
				else
					genderBtn.setImageResource(R.drawable.icon_male);

				WardrobeMgr closet;
				HashMap<String, Object> imgIds = null;
				// WardrobeMgr builds a map from slot name to an Integer resource or a String file
				// name; a null map leaves every view unchanged.
				closet = new WardrobeMgr(info, getActivity());
				imgIds = closet.getImageIds();
				if (imgIds != null) {
					// If no page-2 view has been created, these static views are null; the
					// exception is caught and logged below.
					showClosetElement(imgIds.get("shoes"), shoes);
					showClosetElement(imgIds.get("socks"), socks);
					showClosetElement(imgIds.get("bottomWear"), bottomWear);
					showClosetElement(imgIds.get("underWear"), underWear);
					showClosetElement(imgIds.get("topWear"), topWear);
					showClosetElement(imgIds.get("jacket"), jacket);
					showClosetElement(imgIds.get("accessory_neck"), neckAcc);
					showClosetElement(imgIds.get("accessory_hands"), handsAcc);
					showClosetElement(imgIds.get("accessory_head"), headAcc);
					showClosetElement(imgIds.get("accessory_rain"), rainAcc);
					showClosetElement(imgIds.get("accessory_sun"), sunAcc);
					
					// getRealTemp is in Celsius; it is rounded after converting to Fahrenheit when
					// that unit is selected.
					if(CommonUtilities.getSelectedTempUnit(this.getActivity()) == WeatherInfo.TempUnit.FARHENHEIT)
						temperature.setText(CommonUtilities.round(CommonUtilities.convertCelsiusToFarhenheit(info.getRealTemp())) + "°F");
					else
						temperature.setText(CommonUtilities.round(info.getRealTemp()) + "°C");
					
					// The icon is found by drawable name, e.g. code 32 gives "yw_32";
					// getIdentifier returns 0 when no such drawable exists.
					String yweather = "yw_" + info.getCurrentCode();
					int resId = getResources().getIdentifier(yweather, "drawable", getActivity().getPackageName());
					Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + resId);		
				    icon.setImageURI(uri);
				}

			} catch (Exception e) {
				log.debug("Exception", e);
			}
		}
		
				
		/**
		 * A non-null param shows the view and makes a tap open the zoom dialog with that same
		 * param. A null param hides it with INVISIBLE, which keeps its space in the layout.
		 */
		private void showClosetElement(final Object param, final ImageView imgView) {
			if (param != null) {
				if (param instanceof Integer) {
					imgView.setImageResource(((Integer) param).intValue());
				} else if (param instanceof String) {
					imgView.setImageBitmap(BitmapFactory.decodeFile(
							CommonVariables.getMyClothesPath() + param + ".jpg",
							null));
				}
				imgView.setVisibility(View.VISIBLE);
				imgView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						clothesZoomDialog(param);
					}
				});
			} else {
				imgView.setVisibility(View.INVISIBLE);
			}

		}

		/**
		 * Expects rootView to be the page-1 layout; on the wardrobe page the lookups return null,
		 * and the exception is caught and logged.
		 */
		private void updateWeatherInfoLayout() {
			try {
				log.debug("updateWeatherInfoLayout");
				
				//refresh pointer to weather info
				info = WeatherInfo.getInstance(this.getContext());
				// Returns with nothing drawn when no provider data exists yet.
				if (info.getProviderData() == null) {
					log.debug("Info not available");
					return;
				}

				// get textview and imageviews references
				TextView textView = rootView
						.findViewById(R.id.textCurrentDesc);
				textView.setText(info.getCurrentText());

				textView = rootView.findViewById(R.id.textSelectedCity);
				textView.setText(info.getSearchCity());
				
				textView = rootView.findViewById(R.id.textCurrentTemp);
				textView.setText(info.getCurrentTemp() + "°");
				
				ImageView imgView = rootView.findViewById(R.id.imageCurrentConditions);
				imgView.setImageURI(CommonUtilities.GetResourceURI(
						info.getCurrentCode(), null, getActivity()));

				textView = rootView.findViewById(R.id.textRealTemp);
				float temp = info.getRealTemp();
				if (CommonUtilities.getSelectedTempUnit(this.getActivity()) == WeatherInfo.TempUnit.FARHENHEIT){
					textView.setText(CommonUtilities.convertCelsiusToFarhenheit(temp) + "°F");
				}else{
					textView.setText(temp + "°C");
				}
				// the thermometer bar always works on the Celsius value
				ProgressBar pView = rootView.findViewById(R.id.thermBar);
				// The bar is offset by 24 so negative temperatures fit, e.g. -24°C gives 0 and
				// 20.6°C gives 21 + 24 = 45.
				pView.setProgress(Math.round(temp) + 24);
					
				
				textView = rootView.findViewById(R.id.textHumidity);
				textView.setText(getString(R.string.humidity) + " " + info.getCurrentHumidity()
						+ "%");

				textView = rootView.findViewById(R.id.textWind);
				String wind = getString(R.string.wind) + " "
						+ info.getCurrentWindSpeed();
				if (CommonUtilities.getSelectedSpeedUnit(this.getActivity()) == WeatherInfo.SpeedUnit.MPH)
					wind = wind + "mph";
				else
					wind = wind + "Km/h";
				textView.setText(wind);

				textView = rootView.findViewById(R.id.textIndexDesc);
				textView.setText(info.getRealTempDesc());
			
				textView = rootView.findViewById(R.id.textTodayDesc);
				// Index 0 is today and index 1 is the next day. With fewer than two forecast
				// entries the exception stops here, and the fields after it keep their old values.
				textView.setText(info.getForecastDays().get(0).getText());

				textView = rootView.findViewById(R.id.textTodayMaxTemp);
				textView.setText(info.getForecastDays().get(0).getHigh() + "°");
				
				textView = rootView.findViewById(R.id.textTodayMinTemp);
				textView.setText(info.getForecastDays().get(0).getLow() + "°");
				
				imgView = rootView.findViewById(R.id.imageTodayConditions);
				imgView.setImageURI(CommonUtilities.GetResourceURI(
						info.getForecastDays().get(0).getCode(), null, getActivity()));

				textView = rootView.findViewById(R.id.textNextDayDesc);
				textView.setText(info.getForecastDays().get(1).getText());
				
				textView = rootView.findViewById(R.id.textNextDayMaxTemp);
				textView.setText(info.getForecastDays().get(1).getHigh() + "°");
				
				textView = rootView.findViewById(R.id.textNextDayMinTemp);
				textView.setText(info.getForecastDays().get(1).getLow() + "°");
				
				imgView = rootView.findViewById(R.id.imageNextDayConditions);
				imgView.setImageURI(CommonUtilities.GetResourceURI(
						info.getForecastDays().get(1).getCode(), null, getActivity()));

				// set background
				RelativeLayout mainLayout = rootView.findViewById(R.id.layoutMain);
				Drawable background = CommonUtilities.getBackground(
						info, info.getIsNight(), getActivity());
				// Alpha 200 out of 255 makes the background slightly see-through.
				background.setAlpha(200);

				mainLayout.setBackgroundDrawable(background);
			} catch (Exception e) {
				log.debug("Exception", e);
			}

		}

		/**
		 * Listens for the three actions in GetMainNotificationsFilter; any exception, such as an
		 * info-updated intent with no type extra, is logged and ignored.
		 */
		BroadcastReceiver fragReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action;
				String type;
				try {
					action = intent.getAction();
					type = intent.getStringExtra("type");
					log.debug("onReceive: " + action);

					if(action.compareTo("com.iloiacono.what2wear.EVENT_DOWNLOAD_STARTED") == 0) {									
						if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);							
						}
					} else if (action
							.compareTo("com.iloiacono.what2wear.EVENT_INFO_UPDATED") == 0
							&& type.compareTo(CommonVariables.ForecastType.NOW.toString()) == 0) {
						if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
						}
						updateInfoCallback(intent);
						// The weather refresh reassigns the static info before the wardrobe
						// refresh reads it.
						updateWeatherInfoLayout();
						updateWardrobeLayout();

					} else if (action
							.compareTo("com.iloiacono.what2wear.ACTION_REFRESH_WARDROBE") == 0) {
						updateWardrobeLayout();
					}

				} catch (Exception e) {
					log.debug("Exception", e);
					return;
				}

			}
		};

		/**
		 * Builds the filter for the three app-specific actions that fragReceiver handles.
		 */
		private IntentFilter GetMainNotificationsFilter() {
			IntentFilter filter = new IntentFilter();
			filter
					.addAction("com.iloiacono.what2wear.EVENT_DOWNLOAD_STARTED");
			filter
					.addAction("com.iloiacono.what2wear.ACTION_REFRESH_WARDROBE");
			filter
					.addAction("com.iloiacono.what2wear.EVENT_INFO_UPDATED");
			return filter;
		}

	}

	/**
	 * Inner (non-static) class, so it can call the enclosing fragment's getString for the page
	 * titles.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new SectionFragment();
			Bundle args = new Bundle();
			// Pages are numbered from 1, so position 0 becomes page 1 (weather) and position 1
			// becomes page 2 (wardrobe).
			args.putInt(SectionFragment.ARG_SECTION_NUMBER, position + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_section_1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section_2).toUpperCase(l);
			}
			// Any position other than 0 or 1 falls back to the first section's title.
			return getString(R.string.title_section_1).toUpperCase(l);
		}

	}

}
