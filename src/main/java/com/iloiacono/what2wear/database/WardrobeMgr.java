/*
 * Picks a full outfit for either current weather or a forecast day, and turns it into image
 * references for display. Each constructor first loads gender, personal feel and closet choice
 * from the saved preferences. It then fixes night, weather condition, temperature and climate, and
 * calls MatchClothes. MatchClothes runs the slot pickers in a fixed order, because later pickers
 * read the category of earlier picks: bottom wear looks at shoes, socks at shoes and bottom wear,
 * underwear and top wear at bottom wear, and the jacket at top wear. Each picker maps gender,
 * climate and condition to a category key and asks GetDress for a random matching item.
 */
package main.java.com.iloiacono.what2wear.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.custom.ClosetItem;
import main.java.com.iloiacono.what2wear.custom.ForecastInfo;
import main.java.com.iloiacono.what2wear.model.Clothes;
import main.java.com.iloiacono.what2wear.model.My_Clothes;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WardrobeMgr {

	//Private
	private static final Logger log = LoggerFactory.getLogger(WardrobeMgr.class);
	/**
	 * Shared database handle from DatabaseManager.getInstance, set in initialize. Pickers use it
	 * both to load candidates and to read the category names of earlier picks.
	 */
	DatabaseManager dbManager;
	private DatabaseManager.Gender gender;
	private Context mContext;
	private DatabaseManager.Closet closet;
	
	/**
	 * Holds the last WardrobeMgr built; initialize stores it and GetInstance returns it. It stays
	 * null until the first constructor runs, and each later constructor replaces it.
	 */
	private static WardrobeMgr wardrobeMgr;
	/**
	 * Built by MatchClothes. Keys such as "shoes" or "accessory_rain" map to an Integer drawable
	 * id for stock items or to the image name String for user items, which is why the value type
	 * is Object. Slots with no pick get no key.
	 */
	private HashMap<String, Object> imageIds;
	private WeatherInfo.Condition weatherCondition;
	private WeatherInfo.Climate climate;
	/**
	 * Temperature tested by the thresholds in GetTopWear (35), GetAccessoryCold (5) and
	 * GetAccessoryRain (30). The forecast constructor stores it in Celsius as a whole number.
	 */
	private Float realTemp;
	/**
	 * When true, GetAccessoryRain gives no sunglasses or sun cap, even on a sunny day.
	 */
	private Boolean night;



	/**
	 * Read from preferences in initialize; only the forecast constructor uses it, to derive
	 * climate.
	 */
	private WeatherInfo.PersonalFeel personalFeel;

	/*for randomizer*/
	Random generator;
	/**
	 * Scratch value for each random pick, overwritten by every picker. nextInt(n)+1 puts it in
	 * 1..n, so the if chains map 1 to the first option, 2 to the second, and so on.
	 */
	int randomIndex = 1;
	/*******************************************/

	private ClosetItem shoes;
	/**
	 * Outfit slots filled by the pickers, with shoes above. A slot stays null when its picker
	 * chooses no category or when GetDress returns null.
	 */
	private ClosetItem socks;
	private ClosetItem underWear;
	private ClosetItem topWear;
	private ClosetItem bottomWear;
	private ClosetItem jacket;
	private ClosetItem accessory_hands;
	private ClosetItem accessory_rain;
	private ClosetItem accessory_sun;
	private ClosetItem accessory_neck;
	private ClosetItem accessory_head;
	
	/**************************************************************************
	 ******
	 ******  CATEGORY CONSTANTS
	 ******
	 **************************************************************************/
	
	//----------------------------------------------------------------------
	//--- man clothes 
	//----------------------------------------------------------------------
	private final String M_BW1 = "M_BW1";
	private final String M_BW2 = "M_BW2";
	private final String M_BW3 = "M_BW3";
	private final String M_BW3_SHORT = "M_BW3_SHORT";
	
	private final String M_CAP_WNT = "M_CAP_WNT";
	private final String M_GLOVES = "M_GLOVES";
	
	private final String M_JKT_HEAVY = "M_JKT_HEAVY";
	private final String M_JKT_LIGHT = "M_JKT_LIGHT";
	private final String M_JKT_RAIN = "M_JKT_RAIN";
	private final String M_JKT_WNT = "M_JKT_WNT";
	
	private final String M_SCF = "M_SCF";
	private final String M_SCF_LIGHT = "M_SCF_LIGHT";
	private final String M_SG = "M_SG";
	private final String M_SH = "M_SH";
	private final String M_SH_ELX = "M_SH_ELX";
	private final String M_SH_OPN = "M_SH_OPN";
	private final String M_SH_WNT = "M_SH_WNT";
	
	private final String M_SO1_L = "M_SO1_L";
	private final String M_SO1_S = "M_SO1_S";
	private final String M_SO2_S = "M_SO2_S";
	private final String M_SO2_XS = "M_SO2_XS";
	
	private final String M_TW1_LONG = "M_TW1_LONG";
	private final String M_TW1_SHORT = "M_TW1_SHORT";
	private final String M_TW1_WO = "M_TW1_WO";
	
	private final String M_TW2 = "M_TW2";
	private final String M_TW2_WNT = "M_TW2_WNT";
	
	private final String M_UMBRELLA_CLOSE = "M_UMBRELLA_CLOSE";
	private final String M_UMBRELLA_OPN = "M_UMBRELLA_OPN";
	
	//----------------------------------------------------------------------
	//--- woman clothes 
	//----------------------------------------------------------------------
	private final String W_BW1 = "W_BW1";
	private final String W_BW2 = "W_BW2";
	private final String W_BW3_SHORT = "W_BW3_SHORT";
	private final String W_BW3_SKT = "W_BW3_SKT";
	
	private final String W_CAP_RAIN = "W_CAP_RAIN";
	private final String W_CAP_SUN = "W_CAP_SUN";
	private final String W_CAP_WNT = "W_CAP_WNT";
	
	private final String W_GLOVES = "W_GLOVES";
	
	private final String W_JKT_HEAVY = "W_JKT_HEAVY";
	private final String W_JKT_LIGHT = "W_JKT_LIGHT";
	private final String W_JKT_SPORT = "W_JKT_SPORT";
	private final String W_JKT_WNT = "W_JKT_WNT";
	private final String W_JKT_RAIN = "W_JKT_RAIN";
	
	private final String W_UMBRELLA_CLOSE = "W_UMBRELLA_CLOSE";
	private final String W_UMBRELLA_OPN = "W_UMBRELLA_OPN";
	
	private final String W_SCF = "W_SCF";
	private final String W_SCF_LIGHT = "W_SCF_LIGHT";
	private final String W_SG = "W_SG";
	private final String W_SH_HEEL = "W_SH_HEEL";
	private final String W_SH_HEEL_OPN = "W_SH_HEEL_OPN";
	private final String W_SH_HIGH = "W_SH_HIGH";
	private final String W_SH_HIGH_WNT = "W_SH_HIGH_WNT";
	private final String W_SH_LOW = "W_SH_LOW";
	private final String W_SH_OPN = "W_SH_OPN";
	private final String W_SH_RUN = "W_SH_RUN";
	private final String W_SH_WNT = "W_SH_WNT";
	
	private final String W_SO1_L = "W_SO1_L";
	private final String W_SO1_S = "W_SO1_S";
	private final String W_SO2 = "W_SO2";
	
	private final String W_TW1_LONG = "W_TW1_LONG";
	private final String W_TW1_SHORT = "W_TW1_SHORT";
	private final String W_TW1_WO = "W_TW1_WO";
	
	private final String W_TW2 = "W_TW2";
	private final String W_TW2_WNT = "W_TW2_WNT";
	
	private final String W_TW3_WNT = "W_TW3_WNT";
	
	/**
	 * Chosen as a bottom wear category. When it is picked, the underwear and top pickers see DRESS
	 * in the bottom category name and choose nothing.
	 */
	private final String W_DRESS = "W_DRESS";
	
	/**
	 * Builds the outfit from live weather, taking climate, night flag, condition and temperature
	 * straight from WeatherInfo. initialize must come first, because MatchClothes reads the
	 * gender, closet and database handle that initialize sets.
	 */
	public WardrobeMgr(WeatherInfo weatherInfo, Context context) {
		generator = new Random();
		initialize(context);
		this.night = weatherInfo.getIsNight();
		this.climate = weatherInfo.getClimate();
		this.weatherCondition = weatherInfo.getWeatherCondition();
		this.realTemp = weatherInfo.getRealTemp();
		
		MatchClothes();
	}
	
	/**
	 * Builds the outfit for a forecast entry. Night is set to false, so a sunny forecast day can
	 * still give sunglasses.
	 */
	public WardrobeMgr(ForecastInfo forecastInfo, Context context) {
		generator = new Random();
		initialize(context);
		this.night = false;
		// The forecast code is turned into a Condition by WeatherInfo.CheckRainProbability, with
		// null passed as the second argument.
		this.weatherCondition = WeatherInfo.CheckRainProbability(forecastInfo.getCode(), null);
		// Temperature is kept in Celsius whichever unit the user chose. intValue drops any
		// fraction, so realTemp holds a whole number before the float cast.
		if (CommonUtilities.getSelectedTempUnit(context) == WeatherInfo.TempUnit.CELSIUS) {
			this.realTemp = (float) CommonUtilities.parseTemperature(forecastInfo.getTemp()).intValue();
		}
		else {
			this.realTemp = (float)CommonUtilities.convertFarhenheitToCelsius(CommonUtilities.parseTemperature(forecastInfo.getTemp())).intValue();
		}
		// Climate is derived here, after realTemp is set and after initialize has read the gender
		// and personal feel this call needs.
		this.climate = WeatherInfo.getClimateInfo(this.realTemp,this.gender,this.personalFeel);
		
		MatchClothes();
	}
	
	/**
	 * Filled by MatchClothes while the constructor runs.
	 */
	public  HashMap<String, Object> getImageIds() {
		return this.imageIds;
	}

	/**
	 * Returns whichever instance was constructed last, or null if none has been.
	 */
	public  static WardrobeMgr GetInstance() {
		return wardrobeMgr;
	}
	
	/**
	 * Gender is first set to MAN and closet to DEFAULT, then both are replaced by the saved
	 * preferences. This object also becomes the shared instance before any picking starts.
	 */
	private void initialize(Context context) {
		this.mContext = context;
		wardrobeMgr = this;
		this.gender = DatabaseManager.Gender.MAN;
		this.closet = DatabaseManager.Closet.DEFAULT;
		dbManager = DatabaseManager.getInstance(context);
		this.gender = CommonUtilities.getSelectedGender(context);
		this.personalFeel = CommonUtilities.getSelectedPersonalFeel(context);
		this.closet = CommonUtilities.getSelectedCloset(context);
	}
	
	
	/**
	 * Returns one random item for a category key, or null. MY_CLOTHES uses the user's items and
	 * falls back to stock items only when the user has none. ALL pools both lists. DEFAULT, and
	 * any other value, uses stock items only.
	 */
	private ClosetItem GetDress(String category) {
		try {
			List<ClosetItem> candidates = new ArrayList<ClosetItem>();
			List<Clothes> stockClothes = new ArrayList<Clothes>();
			List<My_Clothes> myClothes = new ArrayList<My_Clothes>();
			switch (closet) {
				case MY_CLOTHES: 
					myClothes = this.dbManager.getMyClothesByCategory(category);
					if(myClothes.size() == 0)
						stockClothes = this.dbManager.getClothesByCategory(category);
				break;
				case ALL: myClothes = this.dbManager.getMyClothesByCategory(category);
						stockClothes = this.dbManager.getClothesByCategory(category);
				break;
				case DEFAULT:
				default: stockClothes = this.dbManager.getClothesByCategory(category);
					break;
			}
			// Stock items are flagged false and user items true. MatchClothes uses this flag to
			// choose between a drawable id and a plain image name.
			for (Clothes item : stockClothes)
				candidates.add(new ClosetItem(item.getId(),item.getImage_name(),item.getCategory_id(),item.getColor_id(), false));
			for (My_Clothes item : myClothes)
				candidates.add(new ClosetItem(item.getId(),item.getImage_name(),item.getCategory_id(),item.getColor_id(), true));
			// Each candidate is equally likely; with 3 stock and 2 user items under ALL, each has
			// a 1 in 5 chance. An empty list makes nextInt(0) throw IllegalArgumentException,
			// which the catch turns into a null result.
			return candidates.get(new Random().nextInt(candidates.size()));
		} catch (Exception e) {
			// Any failure, including a database error, is logged at debug level with the key and
			// yields null. The slot is then left empty and the rest of the outfit is still picked.
			log.debug("Exception for key: " + category, e);
			return null;
		}
	}
	
	/**
	 * Logs a get_clothes event with the gender and closet as lowercase names, runs the pickers,
	 * then rebuilds imageIds from the filled slots.
	 */
	private void MatchClothes() {
		String gender = "man";
		switch (this.gender) {
			case MAN: break;
			case WOMAN: gender = "woman";
			break;
			default: break;
		}
		String closet = "default";
		switch (this.closet) {
			case DEFAULT: break;
			case ALL: closet = "all";
			break;
			case MY_CLOTHES: closet = "my_clothes";
			break;
			default: break;
		}
		CommonUtilities.firebaseEvent("get_clothes", gender, closet, this.mContext);
		
		// This order is required. Each picker after GetShoes reads categories chosen earlier, and
		// GetAccessoryRain must follow GetAccessoryCold so a rain or sun cap can overwrite the
		// winter cap in accessory_head.
		GetShoes();
		GetBottomWear();
		GetSocks();
		GetUnderWear();
		GetTopWear();
		GetJacket();
		GetAccessoryCold();
		GetAccessoryRain();
		
		// A fresh map is built on each run, so empty slots leave no stale key.
		imageIds = new HashMap<String, Object>();
		
		if (shoes != null) {
			// A stock image is resolved by name to a drawable resource id in this package;
			// getIdentifier returns 0 when no drawable has that name. A user image keeps its name
			// as a String. Every slot below follows the same pattern.
			if(!shoes.isCustom())
				imageIds.put("shoes", mContext.getResources().getIdentifier(shoes.getImage_name(), "drawable", mContext.getPackageName()));
			else
				imageIds.put("shoes", shoes.getImage_name());
		}
		
		if (socks != null) {
			if(!socks.isCustom())
				imageIds.put("socks", mContext.getResources().getIdentifier(socks.getImage_name(), "drawable", mContext.getPackageName()));
			else
				imageIds.put("socks", socks.getImage_name());
		}

		if (bottomWear != null) {
			if(!bottomWear.isCustom())
				imageIds.put("bottomWear", mContext.getResources().getIdentifier(bottomWear.getImage_name(), "drawable", mContext.getPackageName()));
			else
				imageIds.put("bottomWear", bottomWear.getImage_name());
		}

		if (underWear != null) {
			if(!underWear.isCustom())
				imageIds.put("underWear", mContext.getResources().getIdentifier(underWear.getImage_name(), "drawable", mContext.getPackageName()));
			else
				imageIds.put("underWear", underWear.getImage_name());
		}
		
		if (topWear != null) {
			if(!topWear.isCustom())
				imageIds.put("topWear", mContext.getResources().getIdentifier(topWear.getImage_name(), "drawable", mContext.getPackageName()));
			else
				imageIds.put("topWear", topWear.getImage_name());
		}

		if (jacket != null) {
			if(!jacket.isCustom())
				imageIds.put("jacket", mContext.getResources().getIdentifier(jacket.getImage_name(), "drawable", mContext.getPackageName()));
			else
				imageIds.put("jacket", jacket.getImage_name());
		}
		
		
		if (accessory_neck != null) {
			if(!accessory_neck.isCustom())
				imageIds.put("accessory_neck", mContext.getResources().getIdentifier(accessory_neck.getImage_name(), "drawable", mContext.getPackageName()));
			else
				imageIds.put("accessory_neck", accessory_neck.getImage_name());
		}

		if (accessory_hands != null) {
			if(!accessory_hands.isCustom())
				imageIds.put("accessory_hands", mContext.getResources().getIdentifier(accessory_hands.getImage_name(), "drawable", mContext.getPackageName()));
			else
				imageIds.put("accessory_hands", accessory_hands.getImage_name());
		}
		
		if (accessory_head != null) {
			if(!accessory_head.isCustom())
				imageIds.put("accessory_head", mContext.getResources().getIdentifier(accessory_head.getImage_name(), "drawable", mContext.getPackageName()));
			else
				imageIds.put("accessory_head", accessory_head.getImage_name());
		}

		if (accessory_rain != null) {
			if(!accessory_rain.isCustom())
				imageIds.put("accessory_rain", mContext.getResources().getIdentifier(accessory_rain.getImage_name(), "drawable", mContext.getPackageName()));
			else
				imageIds.put("accessory_rain", accessory_rain.getImage_name());
		}

		if (accessory_sun != null) {	
			if(!accessory_sun.isCustom())
				imageIds.put("accessory_sun", mContext.getResources().getIdentifier(accessory_sun.getImage_name(), "drawable", mContext.getPackageName()));
			else
				imageIds.put("accessory_sun", accessory_sun.getImage_name());
		}
	}
			
	/**
	 * Chooses a shoe category from gender, climate and condition. Climate NONE chooses nothing,
	 * and shoes is only assigned when a key was chosen.
	 */
	private void GetShoes() {
		String selectedItem = null;
		if (gender == DatabaseManager.Gender.MAN) {
			switch (climate) {
				case HYPER_GLACIAL:
				case GLACIAL:
				case EXTREME_COLD:
				case VERY_COLD:	
					selectedItem = M_SH_WNT;
				break;
				case COLD: 
					// In COLD weather, snow forces winter shoes for men; otherwise the two common
					// kinds are equally likely.
					if(weatherCondition == WeatherInfo.Condition.SNOWING) {
						selectedItem = M_SH_WNT; 
					}
					else {
						randomIndex = generator.nextInt(2)+1;
						if(randomIndex == 1) selectedItem = M_SH;
						else if(randomIndex == 2) selectedItem = M_SH_ELX;
						else selectedItem = null;
					}
				break;
				case CHILLY: 
				case COMFORTABLE:
				case HOT:
				case VERY_HOT:
					randomIndex = generator.nextInt(2)+1;
					if(randomIndex == 1) selectedItem = M_SH;
					else if(randomIndex == 2) selectedItem = M_SH_ELX;
					else selectedItem = null;
				break;
				case TORRID: 
					// In TORRID climate, open shoes are chosen only for SUNNY or OTHER; any other
					// condition gets M_SH.
					if(weatherCondition == WeatherInfo.Condition.SUNNY || weatherCondition == WeatherInfo.Condition.OTHER) {
						selectedItem = M_SH_OPN;
					}
					else {
						selectedItem = M_SH;
					}
				break;
				case NONE: break;
			}
		}	
		else {//woman
			switch (climate) {
				case HYPER_GLACIAL:
				case GLACIAL:
				case EXTREME_COLD:
				case VERY_COLD:	
					// The options are winter, high winter and high, in that order. Snow limits the
					// draw to 1..2, so the plain high shoe appears only when it is not snowing.
					if(weatherCondition == WeatherInfo.Condition.SNOWING) {
						randomIndex = generator.nextInt(2)+1;
					}
					else {
						randomIndex = generator.nextInt(3)+1;
					}
					if(randomIndex == 1) selectedItem = W_SH_WNT;
					else if(randomIndex == 2) selectedItem = W_SH_HIGH_WNT;
					else if(randomIndex == 3) selectedItem = W_SH_HIGH;
					else selectedItem = null;
				break;
				case COLD: 
					if(weatherCondition == WeatherInfo.Condition.SNOWING) {
						randomIndex = generator.nextInt(2)+1;
						if(randomIndex == 1) selectedItem = W_SH_WNT;
						else if(randomIndex == 2) selectedItem = W_SH_HIGH_WNT;
						else selectedItem = null;
					}
					else {
						randomIndex = generator.nextInt(3)+1;
						if(randomIndex == 1) selectedItem = W_SH_RUN;
						else if(randomIndex == 2) selectedItem = W_SH_HEEL;
						else if(randomIndex == 3) selectedItem = W_SH_HIGH;
						else selectedItem = null;
					}
				break;
				case CHILLY: 
				case COMFORTABLE:
					// SUNNY or OTHER widens the draw from 1..3 to 1..4, which adds W_SH_LOW.
					if(weatherCondition == WeatherInfo.Condition.SUNNY || weatherCondition == WeatherInfo.Condition.OTHER) {
						randomIndex = generator.nextInt(4)+1;
					}
					else {
						randomIndex = generator.nextInt(3)+1;
					}
					if(randomIndex == 1) selectedItem = W_SH_RUN;
					else if(randomIndex == 2) selectedItem = W_SH_HEEL;
					else if(randomIndex == 3) selectedItem = W_SH_HIGH;
					else if(randomIndex == 4) selectedItem = W_SH_LOW;
					else selectedItem = null;
				break;
				case HOT:
				case VERY_HOT:
				case TORRID: 
					// Clear weather allows all five options, 1..5, including the open shoes and
					// open heels. Any other condition draws 1..2, giving running shoes or heels.
					if(weatherCondition == WeatherInfo.Condition.SUNNY || weatherCondition == WeatherInfo.Condition.OTHER) {
						randomIndex = generator.nextInt(5)+1;
					}
					else {
						randomIndex = generator.nextInt(2)+1;
					}
					if(randomIndex == 1) selectedItem = W_SH_RUN;
					else if(randomIndex == 2) selectedItem = W_SH_HEEL;
					else if(randomIndex == 3) selectedItem = W_SH_HEEL_OPN;
					else if(randomIndex == 4) selectedItem = W_SH_LOW;
					else if(randomIndex == 5) selectedItem = W_SH_OPN;
					else selectedItem = null;
				break;
				case NONE: break;
			}
		}
		if(selectedItem!=null) this.shoes = GetDress(selectedItem);
	}
	
	/**
	 * Chooses the bottom wear category. For women in milder and hot climates the odds depend on
	 * the shoe category already picked, so GetShoes must run first.
	 */
	private void GetBottomWear() {
		String selectedItem = null;
		if (gender == DatabaseManager.Gender.MAN) {
			switch (climate) {
				case HYPER_GLACIAL:
				case GLACIAL:
				case EXTREME_COLD:
				case VERY_COLD:
					selectedItem = M_BW1;
				break;
				case COLD:
				case CHILLY:
				case COMFORTABLE:
					selectedItem = M_BW2;
				break;
				case HOT: 
				case VERY_HOT:
					// Men in HOT or VERY_HOT weather get M_BW3_SHORT, M_BW3 or M_BW2 with equal
					// odds; TORRID always gives shorts.
					randomIndex = generator.nextInt(3)+1;
					if(randomIndex == 1) selectedItem = M_BW3_SHORT;
					else if(randomIndex == 2) selectedItem = M_BW3;
					else if(randomIndex == 3) selectedItem = M_BW2;
					else selectedItem = null;
				break;
				case TORRID: 
					selectedItem = M_BW3_SHORT;
				break;
				case NONE: break;
			}
		}
		else {//woman
			switch (climate) {
				case HYPER_GLACIAL:
				case GLACIAL:
				case EXTREME_COLD:
				case VERY_COLD:
					selectedItem = W_BW1;
				break;
				case COLD:
					selectedItem = W_BW2;
				break;
				case CHILLY: 
				case COMFORTABLE:
				case HOT:
					// Running shoes give nextInt(1)+1, which is always 1, so only W_BW2; other
					// shoes, or none, pick 1..3.
					if(this.shoes != null && dbManager.getCategoryById(this.shoes.getCategory_id()).getName().contains("RUN")) {
						randomIndex = generator.nextInt(1)+1;
					}
					else {
						randomIndex = generator.nextInt(3)+1;
					}
					if(randomIndex == 1) selectedItem = W_BW2;
					else if(randomIndex == 2) selectedItem = W_BW3_SKT;
					else if(randomIndex == 3) selectedItem = W_DRESS;
					else selectedItem = null;
				break;
				case VERY_HOT:
				case TORRID: 
					// With heel shoes the offset is 1, so nextInt(3-1)+1+1 yields 2..3, a skirt or
					// a dress and never shorts. Without shoes the offset is 0.
					int offset = this.shoes != null && dbManager.getCategoryById(this.shoes.getCategory_id()).getName().contains("HEEL") ? 1 : 0; //skip shorts when heel
					if(this.shoes != null && dbManager.getCategoryById(this.shoes.getCategory_id()).getName().contains("RUN")) {
						// With running shoes and offset 0 this is nextInt(1)+1, always 1, so
						// shorts. Other shoes with offset 0 draw 1..3.
						randomIndex = generator.nextInt(1-offset)+offset+1;
					}
					else {
						randomIndex = generator.nextInt(3-offset)+offset+1;
					}
					if(randomIndex == 1) selectedItem = W_BW3_SHORT;
					else if(randomIndex == 2) selectedItem = W_BW3_SKT;
					else if(randomIndex == 3) selectedItem = W_DRESS;
					else selectedItem = null;
				break;
				case NONE: break;
			}
		}
		// bottomWear is left untouched when no key was chosen.
		if(selectedItem!=null) this.bottomWear = GetDress(selectedItem);
	}
	
	/**
	 * Chooses socks from the shoe category and, for men in hot weather, from the bottom wear
	 * category, so it must run after GetShoes and GetBottomWear.
	 */
	private void GetSocks() {
		String selectedItem = null;
		if (gender == DatabaseManager.Gender.MAN) {
			// Shoes whose category name contains "OPN", or no shoes, get no socks at all.
			if(this.shoes != null && !dbManager.getCategoryById(this.shoes.getCategory_id()).getName().contains("OPN")) {
				switch (climate) {
					case HYPER_GLACIAL:
					case GLACIAL:
					case EXTREME_COLD:
					case VERY_COLD:
					case COLD:	
						selectedItem = M_SO1_L;
					break;
					case CHILLY: 
					case COMFORTABLE:
						selectedItem = M_SO1_S;
					break;
					case HOT:
					case VERY_HOT:
					case TORRID: 
						// Bottom wear whose category contains SHORT gets M_SO2_XS; any other
						// bottom gets M_SO2_S.
						if(dbManager.getCategoryById(this.bottomWear.getCategory_id()).getName().contains("SHORT")) {
							selectedItem = M_SO2_XS;
						}
						else {
							selectedItem = M_SO2_S;
						}
					break;
					case NONE: break;
				}
			}
		}
		else {//woman
			if(this.shoes != null && !dbManager.getCategoryById(this.shoes.getCategory_id()).getName().contains("OPN")) {
				switch (climate) {
					case HYPER_GLACIAL:
					case GLACIAL:
					case EXTREME_COLD:
					case VERY_COLD:
					case COLD:	
						// In cold weather, heel shoes get W_SO2 and other closed shoes get
						// W_SO1_L.
						if(dbManager.getCategoryById(this.shoes.getCategory_id()).getName().contains("HEEL")) {
							selectedItem = W_SO2;
						}
						else {
							selectedItem = W_SO1_L;
						}
					break;
					case CHILLY: 
					case COMFORTABLE:
					case HOT:
					case VERY_HOT:
					case TORRID: 
						// In milder and hot weather, only running shoes get socks; heels, high and
						// low shoes get none.
						if(dbManager.getCategoryById(this.shoes.getCategory_id()).getName().contains("RUN")) {
							selectedItem = W_SO1_S;
						}
					break;
					case NONE: break;
				}
			}
		}
		if(selectedItem!=null) this.socks = GetDress(selectedItem);
	}
	
	/**
	 * Chooses a base layer from the TW1 categories that top wear also uses. Men get the long one
	 * in COLD or colder climates and nothing otherwise.
	 */
	private void GetUnderWear() {
		String selectedItem = null;
		if (gender == DatabaseManager.Gender.MAN) {
			switch (climate) {
				case HYPER_GLACIAL:
				case GLACIAL:
				case EXTREME_COLD:
				case VERY_COLD:
				case COLD:	
					selectedItem = M_TW1_LONG;
				break;
				case CHILLY: 
				case COMFORTABLE:
				case HOT:
				case VERY_HOT:
				case TORRID: 
				case NONE: break;
			}
		}
		else {//woman
			// A woman wearing a dress, or with no bottom wear at all, gets no base layer.
			// Otherwise cold climates pick long or short with equal odds.
			if(this.bottomWear!=null && !dbManager.getCategoryById(this.bottomWear.getCategory_id()).getName().contains("DRESS")) {
				switch (climate) {
					case HYPER_GLACIAL:
					case GLACIAL:
					case EXTREME_COLD:
					case VERY_COLD:
					case COLD:
						randomIndex = generator.nextInt(2)+1;
						if(randomIndex == 1) selectedItem = W_TW1_LONG;
						else selectedItem = W_TW1_SHORT;
					break;
					case CHILLY: 
					case COMFORTABLE:
					case HOT:
					case VERY_HOT:
					case TORRID: break;
					case NONE: break;	
				}
			}
		}
		if(selectedItem!=null) this.underWear = GetDress(selectedItem);
	}
	
	/**
	 * Chooses the top layer. For women it is skipped when bottom wear is a dress or missing, and
	 * the hot weather choice depends on the bottom category.
	 */
	private void GetTopWear() {
		String selectedItem = null;
		if (gender == DatabaseManager.Gender.MAN) {
			switch (climate) {
				case HYPER_GLACIAL:
				case GLACIAL:
				case EXTREME_COLD:
				case VERY_COLD:
					selectedItem = M_TW2_WNT;
				break;
				case COLD: 
					selectedItem = M_TW2;
				break;
				case CHILLY: 
					randomIndex = generator.nextInt(2)+1;
					if(randomIndex == 1) selectedItem = M_TW1_SHORT;
					else if(randomIndex == 2) selectedItem = M_TW1_LONG;
					else selectedItem = null;
				break;
				case COMFORTABLE:
					selectedItem = M_TW1_LONG;
				break;				
				case HOT:
				case VERY_HOT: 
					selectedItem = M_TW1_SHORT;
				break;				
				case TORRID: 
					// Example: a realTemp of 34 gives a short top, while 35 or more gives
					// M_TW1_WO.
					if(realTemp<35) {
						selectedItem = M_TW1_SHORT;
					}
					else {
						selectedItem = M_TW1_WO;
					}
				break;			
				case NONE: break;
			}
		}
		else {//woman
			if(this.bottomWear!=null && !dbManager.getCategoryById(this.bottomWear.getCategory_id()).getName().contains("DRESS")) {
				switch (climate) {
					case HYPER_GLACIAL:
					case GLACIAL:
					case EXTREME_COLD:
					case VERY_COLD:
						randomIndex = generator.nextInt(2)+1;
						if(randomIndex == 1) selectedItem = W_TW2_WNT;
						else if(randomIndex == 2) selectedItem = W_TW3_WNT;
						else selectedItem = null;
					break;
					case COLD: 
						selectedItem = W_TW2;
					break;
					case CHILLY: 
						randomIndex = generator.nextInt(2)+1;
						if(randomIndex == 1) selectedItem = W_TW1_SHORT;
						else if(randomIndex == 2) selectedItem = W_TW1_LONG;
						else selectedItem = null;
					break;
					case COMFORTABLE:
						selectedItem = W_TW1_LONG;
					break;
					case HOT:
					case VERY_HOT:
					case TORRID: 
						int offset = 0; //skip long top with shorts or skirt
						if(this.bottomWear!=null && dbManager.getCategoryById(this.bottomWear.getCategory_id()).getName().contains("SHORT")
								||
						dbManager.getCategoryById(this.bottomWear.getCategory_id()).getName().contains("SKT")) {
							offset = 1;
						}
						// With offset 0, clear weather draws 1..3 (long, short, WO) and other
						// weather draws 1..2. With offset 1, clear weather draws 2..3 and other
						// weather gets nextInt(1)+2, always the short top.
						if(weatherCondition == WeatherInfo.Condition.SUNNY || weatherCondition == WeatherInfo.Condition.OTHER) {
							randomIndex = generator.nextInt(3-offset)+offset+1;
						}
						else {
							randomIndex = generator.nextInt(2-offset)+offset+1;
						}
						if(randomIndex == 1) selectedItem = W_TW1_LONG;
						else if(randomIndex == 2) selectedItem = W_TW1_SHORT;
						else if(randomIndex == 3) selectedItem = W_TW1_WO;
						else selectedItem = null;
					break;				
					case NONE: break;
				}
			}
		}
		if(selectedItem!=null) this.topWear = GetDress(selectedItem);
	}
	
	/**
	 * For men the jacket depends on climate alone; COMFORTABLE and warmer climates get none, for
	 * both genders.
	 */
	private void GetJacket() {
		String selectedItem = null;
		if (gender == DatabaseManager.Gender.MAN) {
			switch (climate) {
				case HYPER_GLACIAL:
				case GLACIAL:
				case EXTREME_COLD:
					selectedItem = M_JKT_WNT;
				break;
				case VERY_COLD: 
				case COLD:
					selectedItem = M_JKT_HEAVY;
				break;
				case CHILLY:
					selectedItem = M_JKT_LIGHT;
				break;
				case COMFORTABLE:
				case HOT:
				case VERY_HOT:
				case TORRID: break;
				case NONE: break;
			}
		}
		else {//woman
			switch (climate) {
				case HYPER_GLACIAL:
				case GLACIAL:
				case EXTREME_COLD:
					selectedItem = W_JKT_WNT;
				break;
				case VERY_COLD: 
				case COLD:
					selectedItem = W_JKT_HEAVY;
				break;
				case CHILLY:
					// A short top in CHILLY weather allows a light or sport jacket. Any other top,
					// or none, gives nextInt(1)+1, which is always the light jacket.
					if(this.topWear!=null && dbManager.getCategoryById(this.topWear.getCategory_id()).getName().contains("SHORT")) {
						randomIndex = generator.nextInt(2)+1;
					}
					else {
						randomIndex = generator.nextInt(1)+1;
					}
					if(randomIndex == 1) selectedItem = W_JKT_LIGHT;
					else if(randomIndex == 2) selectedItem = W_JKT_SPORT;
					else selectedItem = null;
				break;
				case COMFORTABLE:
				case HOT:
				case VERY_HOT:
				case TORRID: break;
				case NONE: break;
			}
		}
		if(selectedItem!=null) this.jacket = GetDress(selectedItem);
	}
	
	/**
	 * Clears the hand, neck and head slots, then fills them only for COLD and colder climates.
	 */
	private void GetAccessoryCold() {
		this.accessory_hands = null; this.accessory_neck = null; this.accessory_head = null;
		if (gender == DatabaseManager.Gender.MAN) {
			switch (climate) {
				case HYPER_GLACIAL:
				case GLACIAL:
				case EXTREME_COLD:
				case VERY_COLD:
				case COLD: 
					// At 5 or below, the full set of scarf, gloves and winter cap is chosen; above
					// 5, for example at 8, only a light scarf.
					if(realTemp<=5) {
						this.accessory_neck = this.GetDress(M_SCF);
						this.accessory_hands = this.GetDress(M_GLOVES);
						this.accessory_head = this.GetDress(M_CAP_WNT);
					}
					else
					{
						this.accessory_neck = this.GetDress(M_SCF_LIGHT);
					}
						
				break;
				case CHILLY: 
				case COMFORTABLE:
				case HOT:
				case VERY_HOT:
				case TORRID:
				case NONE: break;
			}
		}
		else {//woman
			switch (climate) {
				case HYPER_GLACIAL:
				case GLACIAL:
				case EXTREME_COLD:
				case VERY_COLD:
				case COLD: 
					if(realTemp<=5) {
						this.accessory_neck = this.GetDress(W_SCF);
						this.accessory_hands = this.GetDress(W_GLOVES);
						this.accessory_head = this.GetDress(W_CAP_WNT);
					}
					else
					{
						this.accessory_neck = this.GetDress(W_SCF_LIGHT);
					}
				break;
				case CHILLY: 
				case COMFORTABLE:
				case HOT:
				case VERY_HOT:
				case TORRID: 
				case NONE: break;
			}
		}
	}
	
	
	/**
	 * Clears the rain and sun slots, then fills at most one of them from the condition, checked in
	 * this order: rain chance, raining, storming, sunny. Any other condition leaves both slots
	 * empty.
	 */
	private void GetAccessoryRain() {
		WeatherInfo.Condition condition = this.weatherCondition;
		this.accessory_rain = null;
		this.accessory_sun = null;
		
		if (gender == DatabaseManager.Gender.MAN) {
			if(condition==WeatherInfo.Condition.RAIN_PROBABILITY) {
				this.accessory_rain = this.GetDress(M_UMBRELLA_CLOSE);
			}
			else if(condition==WeatherInfo.Condition.RAINING) {
				this.accessory_rain = this.GetDress(M_UMBRELLA_OPN);
			}
			else if(condition==WeatherInfo.Condition.STORMING) {
				// A storm puts a rain jacket in the rain accessory slot, separate from the jacket
				// slot.
				this.accessory_rain = this.GetDress(M_JKT_RAIN);
			}
			else if(condition==WeatherInfo.Condition.SUNNY && !night) {
				this.accessory_sun = this.GetDress(M_SG);
			}
		}
		else {//woman
			if(condition==WeatherInfo.Condition.RAIN_PROBABILITY) {
				this.accessory_rain = this.GetDress(W_UMBRELLA_CLOSE);
			}
			else if(condition==WeatherInfo.Condition.RAINING) {
				this.accessory_rain = this.GetDress(W_UMBRELLA_OPN);
			}
			else if(condition==WeatherInfo.Condition.STORMING) {
				this.accessory_rain = this.GetDress(W_JKT_RAIN);
				// This overwrites any winter cap that GetAccessoryCold set.
				this.accessory_head = this.GetDress(W_CAP_RAIN);
			}
			else if(condition==WeatherInfo.Condition.SUNNY && !night) {
				this.accessory_sun = this.GetDress(W_SG);
				// At 30 or more, a sun cap replaces any head accessory chosen before. At 29 the
				// head slot keeps whatever the cold step left.
				if(realTemp>=30) this.accessory_head = this.GetDress(W_CAP_SUN);
			}
		}
	}
	
}
