package si.elsaza.m;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EPG {
	
	public static final String PREFS_NAME = "rtv_livetv_prefs";
	private String TAG = "EPG";
	private SharedPreferences settings;
	private ArrayList<HashMap<String, Object>> emptymenuItems;
	private ArrayList<HashMap<String, Object>> menuItems;
	
	XMLParser xmlparser;
	
	private String next_string;
	private String next_no_title;
	private String now_string;
	private String current_no_title;
	
	// arrays for program ID, program name and program image (play button)
	private int[] tv_programsids = new int[20];
	private int[] ra_programsids = new int[20];
	private String[] tv_programsnames = new String[20];
	private String[] ra_programsnames = new String[20];
	private ArrayList<Integer> tv_programIcons = new ArrayList<Integer>();
	private ArrayList<Integer> ra_programIcons = new ArrayList<Integer>();
	private ArrayList<Integer> tv_programIconsPlay = new ArrayList<Integer>();
	private ArrayList<Integer> ra_programIconsPlay = new ArrayList<Integer>();
	private ArrayList<Integer> ra_programIconsStop = new ArrayList<Integer>();
	
	// start fetching data on first EPG from here... 
	private String start_hour = "03:00";
	
	private static final int XML_DOWNLOADED = 0;
	private Handler epgHandler;
	
	public EPG(Context context) {
		// load settings
		settings = context.getSharedPreferences(PREFS_NAME, 0);
		
		next_string = context.getResources().getString(R.string.next_show);
		next_no_title = context.getResources().getString(R.string.no_display_data_next);
		now_string = context.getResources().getString(R.string.now_show);
		current_no_title = context.getResources().getString(R.string.no_display_data_current);
		
		// These resource arrays replace the 20-element defaults, so the program count comes from
		// the resources.
		tv_programsnames = context.getResources().getStringArray(R.array.tv_program_names);
		ra_programsnames = context.getResources().getStringArray(R.array.ra_program_names);
		tv_programsids = context.getResources().getIntArray(R.array.tv_program_ids);
		ra_programsids = context.getResources().getIntArray(R.array.ra_program_ids);
		
		// tv_programIcons
		String s[] = context.getResources().getStringArray(R.array.tv_program_icons);
		// Each icon list is indexed by position, in parallel with the name and id arrays, so the
		// resource arrays must have the same order and length.
		for (int i = 0; i < s.length; i++) {
			// An icon name with no matching drawable resolves to 0.
			int id = context.getResources().getIdentifier(s[i], "drawable", "si.elsaza.m");
			tv_programIcons.add(id);
		}
		
		// ra_programIcons
		s = context.getResources().getStringArray(R.array.ra_program_icons);
		for (int i = 0; i < s.length; i++) {
			int id = context.getResources().getIdentifier(s[i], "drawable", "si.elsaza.m");
			ra_programIcons.add(id);
		}
		
		// tv_programIconsPlay
		s = context.getResources().getStringArray(R.array.tv_program_icons_play);
		for (int i = 0; i < s.length; i++) {
			int id = context.getResources().getIdentifier(s[i], "drawable", "si.elsaza.m");
			tv_programIconsPlay.add(id);
		}
		// ra_programIconPlay
		s = context.getResources().getStringArray(R.array.ra_program_icons_play);
		for (int i = 0; i < s.length; i++) {
			int id = context.getResources().getIdentifier(s[i], "drawable", "si.elsaza.m");
			ra_programIconsPlay.add(id);
		}
		// ra_programIconsStop
		s = context.getResources().getStringArray(R.array.ra_program_icons_stop);
		for (int i = 0; i < s.length; i++) {
			int id = context.getResources().getIdentifier(s[i], "drawable", "si.elsaza.m");
			ra_programIconsStop.add(id);
		}
		
	}
	
	// check saved EPG status, if EPG is still valid return TRUE, else return FALSE.
	public boolean checkEPGstatus() {
		boolean returnVal = true;
		String xml_date = settings.getString("xml_date", "");
		
		if (xml_date != "") {
			// now that we have xml_date we check if it's still valid... we have to calculate date_from and date_to
			String date_from = xml_date + " " + start_hour;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar c = Calendar.getInstance();
			try {
				c.setTime(sdf.parse(date_from));
			} catch (ParseException e) {
				Log.e(TAG, "ParseException, checkEPGstatus: " + e.getMessage());
				return false;
			}
			// date_to is date_from plus one day, so the window is 24 hours starting at start_hour.
			c.add(Calendar.DATE, 1);
			
			String date_to = sdf.format(c.getTime());
			String date_current = GetCurrentDateTime("yyyy-MM-dd HH:mm");
			
			Log.d(TAG, "date_to: " + date_to);
			Log.d(TAG, "date_current: " + date_current);
			try {
				// The saved feed counts as valid only strictly after 03:00 on its saved day and
				// strictly before 03:00 the next day. At exactly either bound it is treated as
				// stale.
				if (!(((sdf.parse(date_to)).after(sdf.parse(date_current))) && ((sdf.parse(date_from)).before(sdf.parse(date_current))))) {
					returnVal = false;
				} else {
					Log.d(TAG, "TRUE");	
				}	
			} catch (ParseException e) {
				Log.e(TAG, "ParseException, checkEPGstatus 2: " + e.getMessage());
				return false;
			}
			
		} else {
			returnVal = false;
		}
		
		return returnVal;
	}
	
	// will get XML data from EPG if needed...
	public void getEpg() {
		Log.d(TAG, "getEPG()");
		if (!checkEPGstatus()) {
			// start a thread, to download xml file
			Thread EPGthread = new Thread(new Runnable() {
				public void run() {
					Log.d(TAG, "Starting thread...");
					xmlparser = new XMLParser();
					String today = GetCurrentDateTime("yyyy-MM-dd");
					String hour_now = GetCurrentDateTime("HH:mm");
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					
					try {
						// Before 03:00 the schedule still belongs to the day before, so
						// yesterday's feed is fetched. Otherwise the date would not match the
						// window that checkEPGstatus tests.
						if ((sdf.parse(hour_now)).before(sdf.parse(start_hour))) {
							today = GetYesterdayDateTime("yyyy-MM-dd");
						}
					} catch (ParseException e) {
						Log.e(TAG, "ParseException, checkEPGstatus 2: " + e.getMessage());
					}
					
					// TV programs
					ArrayList<String> epg_xml_tv = new ArrayList<String>();
					// RA programs
					ArrayList<String> epg_xml_ra = new ArrayList<String>();
					
					epg_xml_tv.clear();
					epg_xml_ra.clear();
					
					// One XML string is fetched per id, in the same order as the id array.
					// save_epg later relies on that count and order to key the stored strings by
					// index.
					for (int program : tv_programsids) {
						epg_xml_tv.add(xmlparser.getXmlFromUrl("http://www.elsaza.si/modload.php?&c_mod=rspored-v2&s_content=xml&izbran_dan=" + today + "&izbran_program=" + program));
					}
					for (int program : ra_programsids) {
						epg_xml_ra.add(xmlparser.getXmlFromUrl("http://www.elsaza.si/modload.php?&c_mod=rspored-v2&s_content=xml&izbran_dan=" + today + "&izbran_program=" + program));
					}
					
					epgHandler.sendEmptyMessage(XML_DOWNLOADED);
					// Saving goes through checkEPGstatus again, so a valid feed that is already
					// stored is not overwritten.
					save_epg(epg_xml_tv, epg_xml_ra, today);
				}
			});
			
			epgHandler = new Handler(){
	            @Override
	            public void handleMessage(Message msg) {
	                switch(msg.what)
	                {
		                case XML_DOWNLOADED:
		                	break;
		                default: 
		                	break;
	                }
	            }
	        };
			EPGthread.start();
	        
		}
	}
	
	// store EPG data to local storage
	public void save_epg(ArrayList<String> epg_xml_tv, ArrayList<String> epg_xml_ra, String today) {
		
		if (!checkEPGstatus()) {
			// first we need to store xml string to SharedPreferences
			SharedPreferences.Editor editor = settings.edit();
	    	
	    	// first we store today date
	    	editor.putString("xml_date", today);
	    	 	
	    	// then we store schedule for each one of TV programs
	    	int count_tv = epg_xml_tv.size();
	    	int count_ra = epg_xml_ra.size();
	    	// Nothing is committed unless there is one XML per id. In that case xml_date stays
	    	// unwritten too, so a partial download never looks valid.
	    	if ((count_tv == tv_programsids.length) && (count_ra == ra_programsids.length)) {
	    	
		    	editor.putInt("tv_xml_data_count", count_tv);
		    	for (int i = 0; i < count_tv; i++) {
		    		editor.putString("tv_xml_data_" + i, epg_xml_tv.get(i));
		    	}
		    	
		    	editor.putInt("ra_xml_data_count", count_ra);
		    	for (int i = 0; i < count_ra; i++) {
		    		editor.putString("ra_xml_data_" + i, epg_xml_ra.get(i));
		    	}
		    	
		    	// xml_date and all XML strings are committed together in one editor, so the date
		    	// is never valid without its data.
		    	editor.commit();
	    	}
		}
		
	}
	
	// load EPG data from local storage
	public ArrayList<String> load_epg(String program_type, int position) {
		
		ArrayList<String> epg_xml = null;
		
		// Returns null when the stored feed is not valid.
		if (checkEPGstatus()) {
			epg_xml = new ArrayList<String>();
			int count_tv = settings.getInt(program_type + "_xml_data_count", 0);
	    	
	    	// if position is 99, then return all...
	    	if (position == 99) {
		    	for (int i = 0; i < count_tv; i++) {
		    		epg_xml.add(settings.getString(program_type + "_xml_data_" + i, ""));
		    	}
	    	} else {
	    		// return specific program...
	    		epg_xml.add(settings.getString(program_type + "_xml_data_" + position, ""));
	    	}
		} 
		return epg_xml;
	}
	
	// One method to get current date...
	private static String GetCurrentDateTime(String DATE_FORMAT) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(cal.getTime());
    }

	// One method to get the day after the given one (yyyy-MM-dd)...
	private static String GetTommorowDateTime(String day) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
        	cal.setTime(sdf.parse(day));
        } catch (ParseException e) {
        	Log.e("EPG", "GetTommorowDateTime: " + e.getMessage());
        }
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return sdf.format(cal.getTime());
    }
	
	// One method to get yesterdays date...
	private static String GetYesterdayDateTime(String DATE_FORMAT) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(cal.getTime());
    }
	
	// returns current show title, program icon, show time range and % of the running show
	public ArrayList<Object> getCurrentProgramNameImagePercentage(String program_type, int position) {
		
		float razlika = 0;
		ArrayList<Integer> program_icons;
		int[] program_ids;
		String[] program_names;
		
		ArrayList<Object> returnStr = new ArrayList<Object>();

		if (menuItems == null) {
			get_all_programs_for_list(program_type, position, -1);
		}
		if (menuItems.isEmpty()) {
			menuItems.add(get_program_without_epg(position, program_type, -1));
		}
			
		if (program_type == "ra") {
			program_icons = ra_programIcons;
			program_ids = ra_programsids;
			program_names = ra_programsnames;
		} else {
			program_icons = tv_programIcons;
			program_ids = tv_programsids;
			program_names = tv_programsnames;
		}
		
		// The result always has four elements in this order: title, icon, "start - next" time
		// range, percentage. The values are read from the first entry of the list.
		returnStr.add((String)menuItems.get(0).get("current_title"));
		returnStr.add(program_icons.get(position));
		String curr_time = (String)menuItems.get(0).get("current_time");
		String next_time = (String)menuItems.get(0).get("next_time");
		
		String programPrettyTime = "";
		// The time range is left empty unless both the current and the next start times are known.
		if (!curr_time.equals("") && !next_time.equals("")) {
			programPrettyTime = curr_time + " - " + next_time;
		}
		returnStr.add(programPrettyTime);
		
		// Ids of 10000 or more have no schedule. 101 is returned as the fourth element in place of
		// a percentage, and it is never clamped to 100.
		if (program_ids[position] >= 10000) {
			razlika = 101;
			
			returnStr.add((int)razlika);
		} else {
		
			String current_time = GetCurrentDateTime("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateparser;
			dateparser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date currentTime = null;
			try {
				currentTime = dateparser.parse(current_time);
			} catch (ParseException e) {
				Log.e(TAG, "getCurrentProgramNameImagePercentage_1: " + e.getMessage());
				returnStr.add((int)razlika);
				return returnStr;
			}
			
			String program_date = (String)menuItems.get(0).get("program_date");
			String program_time = (String)menuItems.get(0).get("current_time");
			String program_length = (String)menuItems.get(0).get("current_length");
			SimpleDateFormat minuteParser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			
			Date programTime = null;
			try {
				programTime = minuteParser.parse(program_date + " " + program_time);
			} catch (ParseException e) {
				Log.e(TAG, "getCurrentProgramNameAndPercentage_2: " + e.getMessage());
				returnStr.add((int)razlika);
				return returnStr;
			}
			
			Date programEndTime = null;
			try {
				programEndTime = minuteParser.parse(program_date + " " + "23:59");
			} catch (ParseException e) {
				Log.e(TAG, "getCurrentProgramNameAndPercentage_3: " + e.getMessage());
				returnStr.add((int)razlika);
				return returnStr;
			}

			if (currentTime.after(programTime)) {
				long difference  = currentTime.getTime() - programTime.getTime();
				// The stored length is in seconds. For a show at 20:00 with length 3600, seen at
				// 20:30, this gives 100 * 1800000 / 3600000 = 50. The division is on longs, so the
				// fraction is cut before it becomes a float.
				long programLengthMilis = 1000*Integer.valueOf(program_length);
				razlika = 100*difference/programLengthMilis;
			}
			
			// At 100 or more the show has ended, so the list is rebuilt from the stored feed and
			// the percentage is worked out once more against the new current show.
			if (razlika >= 100) {
				get_all_programs_for_list(program_type, position, -1);
				if (menuItems.isEmpty()) {
					menuItems.add(get_program_without_epg(position, program_type, -1));
				}
				returnStr = new ArrayList<Object>();
				returnStr.add((String)menuItems.get(0).get("current_title"));
				// In the rebuilt result the icon is the list entry's own icon, not the one from
				// program_icons.
				returnStr.add((Integer)menuItems.get(0).get("program_icon"));
				
				razlika = 0;
				
				current_time = GetCurrentDateTime("yyyy-MM-dd HH:mm:ss");
				dateparser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				currentTime = null;
				try {
					currentTime = dateparser.parse(current_time);
				} catch (ParseException e) {
					Log.e(TAG, "getCurrentProgramNameAndPercentage_4: " + e.getMessage());
					returnStr.add((int)razlika);
					return returnStr;
				}
				
				program_date = (String)menuItems.get(0).get("program_date");
				program_time = (String)menuItems.get(0).get("current_time");
				program_length = (String)menuItems.get(0).get("current_length");
				minuteParser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				
				programTime = null;
				try {
					programTime = minuteParser.parse(program_date + " " + program_time);
				} catch (ParseException e) {
					Log.e(TAG, "getCurrentProgramNameAndPercentage_5: " + e.getMessage());
					returnStr.add((int)razlika);
					return returnStr;
				}
				
				programEndTime = null;
				try {
					programEndTime = minuteParser.parse(program_date + " " + "23:59");
				} catch (ParseException e) {
					Log.e(TAG, "getCurrentProgramNameAndPercentage_6: " + e.getMessage());
					returnStr.add((int)razlika);
					return returnStr;
				}

				if (currentTime.after(programTime)) {
					long difference  = currentTime.getTime() - programTime.getTime();
					long programLengthMilis = 1000*Integer.valueOf(program_length);
					razlika = 100*difference/programLengthMilis;
				}
				
			}
			
			// The value is clamped to 0..100, so callers get a whole percentage in that range
			// except for the 101 returned for ids without a schedule.
			if (razlika > 100) {
				razlika = 100;
			} else if (razlika < 0) {
				razlika = 0;
			}
			
			returnStr.add((int)razlika);
		}
		
		return returnStr;
	}
	
	// used to return list of provided (TV/Radio) programs with images of pause/play
	public ArrayList<HashMap<String, Object>> get_empty_programs_for_list(String program_type, int playingPosition) {
		
		String[] program_name;
		ArrayList<Integer> program_image;
		
		if (program_type == "ra") {
			program_name = ra_programsnames;
			program_image = ra_programIconsPlay;
		} else {
			program_name = tv_programsnames;
			program_image = tv_programIconsPlay;
		}
		
		emptymenuItems = new ArrayList<HashMap<String, Object>>();
		
		for (int i = 0; i < program_name.length; i++) {

			// For radio, the entry at playingPosition gets the stop icon and all others get play.
			// TV entries always keep the play icons.
			if (playingPosition > -1) {
				if (program_type == "ra" && i == playingPosition) {
					program_image = ra_programIconsStop;
				} else if (program_type == "ra") {
					program_image = ra_programIconsPlay;
				}
			}
			
			// creating new HashMap
	    	HashMap<String, Object> temp = new HashMap<String, Object>();

			temp.put("program_name", program_name[i]);
			temp.put("program_date", GetCurrentDateTime("yyyy-MM-dd"));
			temp.put("program_icon", program_image.get(i));
			
			// just create locals for current show
			temp.put("current_time", "");
			temp.put("current_length", "");
			temp.put("current_title", "");
			temp.put("current_no_title", current_no_title);
			temp.put("current_desc", "");
			temp.put("now_string", "");
			
			// create locals for next show
			temp.put("next_string", "");
			temp.put("next_time", "");
			temp.put("next_length", "");
			temp.put("next_title", "");
			temp.put("next_no_title", next_no_title);
			temp.put("next_desc", "");

			// adding HashMap to ArrayList
	    	emptymenuItems.add(temp);
		}
		
		return emptymenuItems;
	}
	
	// used for programs without EPG
	public HashMap<String, Object> get_program_without_epg(int key, String program_type, int playingPosition) {
		
		String[] program_name;
		ArrayList<Integer> program_image;
		
		if (program_type == "ra") {
			program_name = ra_programsnames;
			program_image = ra_programIconsPlay;
		} else {
			program_name = tv_programsnames;
			program_image = tv_programIconsPlay;
		}

		// Same icon rule as in the list builders: only radio uses the stop icon, and only for the
		// playing key.
		if (playingPosition > -1) {
			if (program_type == "ra" && key == playingPosition) {
				program_image = ra_programIconsStop;
			} else if (program_type == "ra") {
				program_image = ra_programIconsPlay;
			}
		}
		// creating new HashMap
    	HashMap<String, Object> temp = new HashMap<String, Object>();

		temp.put("program_name", program_name[key]);
		temp.put("program_date", GetCurrentDateTime("yyyy-MM-dd"));
		temp.put("program_icon", program_image.get(key));
		
		// just create locals for current show
		temp.put("current_time", "");
		temp.put("current_length", "");
		temp.put("current_title", "");
		temp.put("current_no_title", current_no_title);
		temp.put("current_desc", "");
		temp.put("now_string", "");
		
		// create locals for next show
		temp.put("next_string", "");
		temp.put("next_time", "");
		temp.put("next_length", "");
		temp.put("next_title", "");
		temp.put("next_no_title", next_no_title);
		temp.put("next_desc", "");
		return temp;
	}
	
	// used to return list of provided (tv/ra) programs with current and next show data
	public ArrayList<HashMap<String, Object>> get_all_programs_for_list(String program_type, int position, int playingPosition) {
		
		String[] program_name;
		ArrayList<Integer> program_image;
		int[] program_ids;
		
		if (program_type == "ra") {
			program_name = ra_programsnames;
			program_image = ra_programIconsPlay;
			program_ids = ra_programsids;
		} else {
			program_name = tv_programsnames;
			program_image = tv_programIconsPlay;
			program_ids = tv_programsids;
		}
		
		ArrayList<String> all_xml = load_epg(program_type, position);
		if (all_xml == null) {
			menuItems = new ArrayList<HashMap<String, Object>>();
			return get_empty_programs_for_list(program_type, playingPosition);
		}
		
		// XML node keys
		String KEY = "spored";
		String KEY_TIME = "ura";
		String KEY_LENGTH = "dolzina_sec";
		String KEY_TITLE = "naslov";
		String KEY_DESCRIPTION = "napovednik";
		String KEY_DESCRIPTION2 = "opis";
		String PROGRAM = "program";
		
		String now = GetCurrentDateTime("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateparser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = null;
        try {
			currentTime = dateparser.parse(now);
		} catch (ParseException e) {
			Log.e(TAG, "get_all_programs_for_list: " + e.getMessage());
		}
        SimpleDateFormat minuteParser;
		minuteParser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		int j = 0;
		// 99 is used when we need to get all programs
		if (position < 99) {
			j = position;
		}
				
		xmlparser = new XMLParser();
		menuItems = new ArrayList<HashMap<String, Object>>();
		
		// now get XMLs for all programs...
		for (String onexml : all_xml) {
			
			// Only radio swaps icons by playing state. The playing index gets the stop icon and
			// the others get play; a value of -1 means nothing is playing.
			if (playingPosition > -1) {
				if (program_type == "ra" && j == playingPosition) {
					program_image = ra_programIconsStop;
				} else if (program_type == "ra") {
					program_image = ra_programIconsPlay;
				}
			}
			
			// saved data holds more XMLs than there are programs
			if (all_xml.size() > program_ids.length) {
				Log.d(TAG, "XML is bigger then real length, size: " + all_xml.size());
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("xml_date", "");
				editor.commit();
				// if there is bad file, stop parsing and return empty array list...
				return get_empty_programs_for_list(program_type, playingPosition);
			}
			
			// Ids of 10000 or more skip parsing entirely. They get an entry with only the name and
			// icon.
			if (program_ids[j] >= 10000) {
				// we can only return program name for program with ID equal or greater than 10000 (no EPG available)
				Log.d(TAG, "program " + program_name[j] + " has no EPG");
				menuItems.add(get_program_without_epg(j, program_type, playingPosition));
				j++;
				continue;
			}
			// first we parse XML file
			Document doc = xmlparser.getDomElement(onexml); 
			// Clearing xml_date makes checkEPGstatus fail, so the next getEpg call fetches the
			// feeds again.
			if (doc == null) {
				// something is wrong with this XML file... we need to refresh XML...
				Log.d(TAG, "saved EPG is not OK - 2");
				// erase xml date
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("xml_date", "");
				editor.commit();
				// if there is bad file, stop parsing and return empty array list...
				return get_empty_programs_for_list(program_type, playingPosition);
			}
			
			NodeList nl = doc.getElementsByTagName(KEY);			
			
			// we have XML but no data in EPG (we only have <vsebina><spored></spored></vsebina>)
			if (nl.getLength() == 0) {
				Log.d(TAG, "program " + program_name[j] + " has data in EPG");
				menuItems.add(get_program_without_epg(j, program_type, playingPosition));
				j++;
				continue;
			}
			
			String programName = xmlparser.getElementValue(doc.getElementsByTagName(PROGRAM).item(0)); 
			// The feed's shows belong to its own day (xml_date), also when it is shown after midnight.
			String programDate = settings.getString("xml_date", "");
			
			// looping through all description data nodes
			// we can either get 0, 1 or more than 1 data
			HashMap<String, Object> temp = new HashMap<String, Object>();
			String xml_time_old_str = null;
			
			for (int i = 0; i < nl.getLength(); i++) {
            	// XML data for one XML node
        		Element e = (Element) nl.item(i);
        		
        		// XML can start for example from 4am, so after 4am till midnight date should be this one, but after midnigth, date has to be changed
        		// so we check if any time is smaller than the first one - that means that after midnight data has started and then all dates have to be +1 day
        		
        		String time = xmlparser.getValue(e, KEY_TIME);
        		String length = xmlparser.getValue(e, KEY_LENGTH);
        		String title = xmlparser.getValue(e, KEY_TITLE);
        		String description = xmlparser.getValue(e, KEY_DESCRIPTION);
        		String description2 = xmlparser.getValue(e, KEY_DESCRIPTION2);
        		
        		// merge this 2 description nodes into one
        		if (!description.equals("")) {
        			description = description + "<br /><br /><i>" + description2 + "</i>";
        		} else {
        			if (!description2.equals("")) {
        				description = "<i>" + description2 + "</i>";
        			}
        		}
        		
        		// Once a node's time is earlier than the first node's time, the feed has crossed
        		// midnight, and programDate switches to the day after the feed's day for this node
        		// and every later one. For example, if the first node is 03:05 and a node is 00:30,
        		// that node is dated the next day. Only the first time is kept for comparison.
        		try {
					// if current node has smaller time than the first node, change date to +1
					SimpleDateFormat timeparser = new SimpleDateFormat ("HH:mm");
        			Date xml_time = timeparser.parse(time);
        			if (xml_time_old_str != null) {
        				Date xml_time_old = timeparser.parse(xml_time_old_str);
	        			if (xml_time.getTime() < xml_time_old.getTime()) {
	        				programDate = GetTommorowDateTime(settings.getString("xml_date", ""));
	        			}
        			} else {
        				xml_time_old_str = time;
        			}
        		} catch (ParseException error) {
        			Log.e(TAG, "ParseException error" + error.getMessage());
        		}
        		
        		try {
        			Date ProgramTime = minuteParser.parse(programDate + " " + time);
		        	// true if current time is after the program time (all the programs before current will be ignored)
		            if (currentTime.getTime() > ProgramTime.getTime()) {
		            	// HashMap for Current program (returns if found current program)
		            	temp.clear();
		            	temp.put("program_name", programName);
		            	temp.put("program_date", programDate);
		            	temp.put("program_icon", program_image.get(j));
		            	// current program data
		            	temp.put("current_time", time);
		            	temp.put("current_length", length);
		            	temp.put("current_title", title);
		            	temp.put("current_no_title", "");
		            	temp.put("current_desc", description);
		            	temp.put("now_string", now_string);	
		            } else if ((currentTime.getTime() < ProgramTime.getTime()) && (temp.size() == 0)) {
		            	// in this case we have no current program, only the next one, so we fill current one with the no-data text and fill the next one
		            	temp.clear();
		            	temp.put("program_name", programName);
		            	temp.put("program_date", programDate);
		            	temp.put("program_icon", program_image.get(j));
		            	// current program data
		            	temp.put("current_time", "");
		            	temp.put("current_length", "");
		            	temp.put("current_title", "");
		            	temp.put("current_no_title", current_no_title);
		            	temp.put("current_desc", "");
		            	temp.put("now_string", "");
		            	// create locals for next show
		            	temp.put("next_string", next_string);
		            	temp.put("next_time", time);
		            	temp.put("next_length", length);
		            	temp.put("next_title", title);
		            	temp.put("next_no_title", "");
		            	temp.put("next_desc", description);
		            	// adding HashMap to ArrayList
		            	menuItems.add(temp);
		            	break;
		            } else if ((currentTime.getTime() < ProgramTime.getTime()) && (temp.size() > 0)) {
		            	// here we have Next program, we fill it...
		            	// because current is yet in HashMap, we just need to fill next_* locals...
		            	temp.put("next_string", next_string);
		            	temp.put("next_time", time);
		            	temp.put("next_length", length);
		            	temp.put("next_title", title);
		            	temp.put("next_no_title", "");
		            	temp.put("next_desc", description);
		            	// adding HashMap to ArrayList
		            	menuItems.add(temp);
		            	break;
		            }
        		} catch (ParseException error) {
        			Log.e(TAG, "ParseException error: " + error.getMessage() + " program: " + programName);
        		}
			}
			
			// Only the current-show branch leaves 9 keys in the map (name, date, icon and six
			// current_* keys). A map that also has its next show has 15. So a size between 1 and
			// 10 means a show is running but nothing follows it in the feed, and the next_* keys
			// are filled with the no-data text.
			if (temp.size() < 11 && temp.size() > 0) {
				temp.put("next_string", "");
            	temp.put("next_time", "");
            	temp.put("next_length", "");
            	temp.put("next_title", "");
            	temp.put("next_no_title", next_no_title);
            	temp.put("next_desc", "");
            	// adding HashMap to ArrayList
            	menuItems.add(temp);
			}
			// No show in the feed had a usable time compared with now, so both current and next
			// get the no-data text.
			if (temp.size() == 0) {
				// in this case we have no data for current and next program, so fill with 'Na sporedu ni podatkov...'
            	temp.clear();
            	temp.put("program_name", programName);
            	temp.put("program_date", programDate);
            	temp.put("program_icon", program_image.get(j));
            	// current program data
            	temp.put("current_time", "");
            	temp.put("current_length", "");
            	temp.put("current_title", "");
            	temp.put("current_no_title", current_no_title);
            	temp.put("current_desc", "");
            	temp.put("now_string", "");
            	// create locals for next show
            	temp.put("next_string", "");
            	temp.put("next_time", "");
            	temp.put("next_length", "");
            	temp.put("next_title", "");
            	temp.put("next_no_title", next_no_title);
            	temp.put("next_desc", "");
            	// adding HashMap to ArrayList
            	menuItems.add(temp);
			}
			j++;
		}
		
		return menuItems;
	}

} // end of class EPG
