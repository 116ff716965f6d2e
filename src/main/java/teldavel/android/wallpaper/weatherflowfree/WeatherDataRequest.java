/*
 * Looks up current weather for a place name on a background task, turns the reply into a list of
 * Const.EFFECT_TYPE values, and saves that list and a temperature string to shared preferences. A
 * constructor or accessWeatherData starts the AreaRequestTask, whose doInBackground reads
 * mAreaName from the outer object. It queries the MSN-named feed first and falls back to the
 * WWO-named feed when no sky code comes back. The XML readers fill the shared fields mWeatherData,
 * mTemperatureData and mWeatherText, which onPostExecute then reads on the UI thread to pick a
 * toast and write the preferences. Codes and condition words become effect types through the
 * definiteWeatherOn methods, and the WWO code lists must be filled by InitWWOList before any
 * lookup.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each instance owns one AreaRequestTask, and that task reads and writes this object's fields
 * directly, so results land here rather than being returned to the caller.
 */
public class WeatherDataRequest {
	/**
	 * Used for toasts, the connectivity service and the shared preferences.
	 */
	private Context mContext=null;
	/**
	 * mWeatherData holds the raw result of the last lookup: a sky code, a WWO code or the marker
	 * "NG". mWeatherText holds the sky text that only the MSN reader sets, and onPostExecute
	 * prefers it for the toast.
	 */
	private String mWeatherData,mWeatherText = null;
	/**
	 * Temperature text from whichever feed answered last, written to the key_symbol_extra_msg
	 * preference. It may be empty, or "NG" when the WWO reply has no temp_F element.
	 */
	private String mTemperatureData = "";
	/**
	 * Created in every constructor before any execute call, and set to null by onPostExecute once
	 * the results are stored.
	 */
	private AreaRequestTask mAsyncTask;
	/**
	 * Gates every toast in the class; changed through setShowToast.
	 */
	private boolean mShowToast = true;

	// Empty until an area name is given: a lookup by coordinates alone then finds no weather.
	private String mAreaName = "";
	
	/**
	 * Condition codes for the WWO feed, copied into the matching lists by InitWWOList. A code may
	 * sit in several arrays, such as 116 in both sunny and cloud, and then yields several effects.
	 */
	private int[] mSunnyArray={113,116};
	private int[] mCloudArray={377,374,359,350,332,329,326,320,317,314,311,308,302,296,293,284,281,266,230,227,185,182,122,119,116};
	private int[] mRainArray={389,386,359,356,353,314,311,308,305,302,299,296,293,266,263,176};
	private int[] mSnowArray= {395,392,371,368,338,335,332,329,326,323,320,230,227,179};
	private int[] mThunderArray={395,392,389,386};
	/**
	 * These lists back the contains lookups in definiteWeatherOnWWO and onPostExecute. They stay
	 * empty until InitWWOList runs, and until then every code maps to nothing.
	 */
	private ArrayList<Integer> mSunnyList=new ArrayList<Integer>();
	private ArrayList<Integer> mCloudList=new ArrayList<Integer>();
	private ArrayList<Integer> mRainList=new ArrayList<Integer>();
	private ArrayList<Integer> mSnowList=new ArrayList<Integer>();
	private ArrayList<Integer> mThunderList=new ArrayList<Integer>();
	
	//Ctor
	public WeatherDataRequest(Context context){
		mContext=context;
		// The task only stores the context here; nothing runs until execute is called.
		mAsyncTask = new AreaRequestTask(mContext);
		InitWWOList();
	}
	
	//Ctor
	public WeatherDataRequest(Context context,double latitude,double longitude){
		mContext=context;
		mAsyncTask = new AreaRequestTask(mContext);
		// The lists must be filled before execute below, because both the background lookup and
		// onPostExecute search them.
		InitWWOList();
		
		// Packs the coordinates into the two-element array that the task's execute takes as
		// varargs.
		Double latlong[] = new Double[2];
		latlong[0] = latitude;
		latlong[1] = longitude;
		// Exceptions from starting the task are only logged, so a failed start leaves every field
		// unchanged and shows nothing.
		try {
			mAsyncTask.execute(latlong);
		} catch (Exception e) {
			Const.Log("execute exception",e.toString());
		}
	}
	
	public WeatherDataRequest(Context context,String areaName){
		mContext = context;
		// The name must be set before execute, because doInBackground copies mAreaName when it
		// starts on the worker thread.
		mAreaName = areaName;
		mAsyncTask = new AreaRequestTask(mContext);
		InitWWOList();
		Double latlong[] = new Double[2];
		// Zero coordinates are sent because this lookup goes by name.
		latlong[0] = 0.0;
		latlong[1] = 0.0;
		try {
			mAsyncTask.execute(latlong);
		} catch (Exception e) {
			Const.Log("execute exception",e.toString());
		}			
	}

	/**
	 * Starts the task with new coordinates and keeps whatever area name was set earlier. Unlike
	 * the name overload, it does not check the network first.
	 */
	public void accessWeatherData(double latitude,double longitude){
		Double latlong[] = new Double[2];
		latlong[0] = latitude;
		latlong[1] = longitude;
		try {
			mAsyncTask.execute(latlong);
		} catch (Exception e) {
			Const.Log("execute exception",e.toString());
		}		
	}
	
	/**
	 * Stores the name and starts the task only when getNetworkCondition reports a connected
	 * interface. Otherwise it shows a long offline toast, provided toasts are enabled.
	 */
	public void accessWeatherData(String areaName){
		mAreaName = areaName;
		Double latlong[] = new Double[2];
		latlong[0] = 0.0;
		latlong[1] = 0.0;
		if(getNetworkCondition()==true){
			try {
				mAsyncTask.execute(latlong);
				                    
			} catch (Exception e) {
				Const.Log("execute exception",e.toString());
			}				
		}else{
			// Any exception from building or showing the offline toast is ignored, so an offline
			// call just ends here.
			try {
				if(mShowToast==true){
					Toast.makeText(mContext, mContext.getText(R.string.msg_network_disconnected), Toast.LENGTH_LONG).show();					
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Fetches a feed by area name and returns the body as text. It returns an empty string on a
	 * non-200 status or an IOException.
	 */
	private String getWeatherDataFromGoogle(String areaName){
        StringBuilder builder = new StringBuilder();
		Uri.Builder b = new Uri.Builder();
		b.path("http://www.google.com/ig/api");
		// The name is escaped twice, first by URLEncoder and then by appendQueryParameter, and
		// Uri.decode below strips the second layer. So "New York" becomes New+York, then
		// New%2BYork, and travels as New+York.
		b.appendQueryParameter("weather",URLEncoder.encode(areaName));
		b.appendQueryParameter("hl", Uri.encode("en"));
		String uri = Uri.decode(b.build().toString());
		Const.Log("uri",uri);
        try {
            HttpUriRequest httpGet = new HttpGet(uri);
            HttpClient httpclient = new DefaultHttpClient();
            org.apache.http.HttpResponse response = httpclient.execute(httpGet);
            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                String data = EntityUtils.toString(entity);
                builder.append(data);
                Const.Log("* HttpRequest Get Weather*", "" + builder);
            }
        } catch (IOException ex) {
        		Const.Log("Exception",ex.toString());
        }		
		
		return builder.toString();
	}
	
	
	/**
	 * Queries the WWO feed by area name for an XML reply covering two days and returns the body.
	 * It returns an empty string on a non-200 status or an IOException, and the exception is
	 * dropped without logging.
	 */
	private String getWeatherDataFromWWOByAreaname(String areaName){
		String buffer="";
		
		Uri.Builder b = new Uri.Builder();
		b.path("http://free.worldweatheronline.com/feed/weather.ashx");
		// Spaces become commas, so "Paris France" is sent as Paris,France; the name gets no other
		// escaping before the builder.
		areaName = areaName.replace(' ',',');
		b.appendQueryParameter("q",areaName);
		b.appendQueryParameter("format","xml");
		b.appendQueryParameter("num_of_days","2");
		b.appendQueryParameter("key","YOUR_WWO_API_KEY");
		// The whole address was given as the builder's path, which the builder escapes. Uri.decode
		// turns the path and the query back into plain text so that HttpGet receives a usable URL.
		String uri = Uri.decode(b.build().toString());
		Const.eLog("** HttpRequest WWO **", ""+uri);
		try {
			HttpUriRequest httpGet = new HttpGet(uri);
			HttpClient httpclient = new DefaultHttpClient();
			org.apache.http.HttpResponse response = httpclient.execute(httpGet);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				buffer = EntityUtils.toString(entity);
				Const.Log("** HttpRequest WWO 1 **", ""+buffer);
			} 
		} catch (IOException ex) {
		}
		return buffer.toString();
	}
	
		
	/**
	 * Fetches the MSN-named feed for the area and returns the raw reply. It returns an empty
	 * string on a non-200 status or an IOException, and getWeatherCodeFromMSN and
	 * getTemperatureFromMSN both read this one reply.
	 */
	private String getWeatherDataFromMSN(String areaName){
        StringBuilder builder = new StringBuilder();
		Uri.Builder b = new Uri.Builder();
		b.path("http://weather.service.msn.com/data.aspx");
		String sear = URLEncoder.encode(areaName);
		b.appendQueryParameter("weasearchstr",sear);
		b.appendQueryParameter("weadegreetype","F");
		String uri = Uri.decode(b.build().toString());
		Const.Log("uri",uri);
		// An empty encoded name returns before any network call, and its empty reply then parses
		// to an empty sky code.
		if(sear.length()<1){
			return "";
		}
        try {
            HttpUriRequest httpGet = new HttpGet(uri);
            HttpClient httpclient = new DefaultHttpClient();
            org.apache.http.HttpResponse response = httpclient.execute(httpGet);
            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                String data = EntityUtils.toString(entity);
                builder.append(data);
                Const.Log("*MSN HttpRequest Get Weather MSN*", "" + builder);
                
            }
        } catch (IOException ex) {
        		Const.Log("Exception",ex.toString());
        }		
		
		return builder.toString();
	}
	
    /**
     * Scans the reply for the first weatherCode element and returns its text. "NG" comes back when
     * the element is absent or parsing throws, and doInBackground maps that marker to code 113.
     */
    private String getWeatherCode(String xmlCode) {
        String weatherCode = "NG"; 

        XmlPullParser xmlParserWeather = Xml.newPullParser();
    		
        try {
            xmlParserWeather.setInput(new StringReader(xmlCode));
            int tag = xmlParserWeather.getEventType();
            while (tag != XmlPullParser.END_DOCUMENT) {                
                if (tag == XmlPullParser.START_TAG) {
                    if (xmlParserWeather.getName().equals("weatherCode")) {
                    		// nextText returns the element's text content, and the break keeps the
                    		// earliest weatherCode in the document.
                    		weatherCode = xmlParserWeather.nextText();
                    		Const.Log("WeatherDataRequest", "weatherCode = "+weatherCode);
                		break;	
                    }
                }
                tag = xmlParserWeather.next();
            } 
        } catch (Exception e) { }
        
        return weatherCode;
        
    }

    /**
     * Runs the same scan as getWeatherCode, but for the first temp_F element, and returns "NG"
     * when there is none.
     */
    private String getWeatherTemperatureFromWWO(String xmlCode) {
        String temperature = "NG"; 

        XmlPullParser xmlParserWeather = Xml.newPullParser();
    		
        try {
            xmlParserWeather.setInput(new StringReader(xmlCode));
            int tag = xmlParserWeather.getEventType();
            while (tag != XmlPullParser.END_DOCUMENT) {                
                if (tag == XmlPullParser.START_TAG) {
                    if (xmlParserWeather.getName().equals("temp_F")) {
                    		temperature = xmlParserWeather.nextText();
                    		Const.Log("WeatherDataRequest", "temperature = "+temperature);
                		break;	
                    }
                }
                tag = xmlParserWeather.next();
            } 
        } catch (Exception e) { }
        
        return temperature;
        
    }
        
    
    /**
     * Returns the first attribute of the first condition element, or an empty string when none is
     * found. Because attribute index 0 is used, the result depends on the attribute order in the
     * reply.
     */
    private String getWeatherData(String xmlCode) {
    	Const.Log("xmlCode = ", "xmlCode = "+xmlCode);
        String weather = ""; 

        XmlPullParser xmlParserWeather = Xml.newPullParser();
    		
        try {
            xmlParserWeather.setInput(new StringReader(xmlCode));
            int tag = xmlParserWeather.getEventType();
            while (tag != XmlPullParser.END_DOCUMENT) {                
                if (tag == XmlPullParser.START_TAG) {
                    if (xmlParserWeather.getName().equals("condition")) {
                    		//テキスト要素が無いので属性から取得する
                    		weather = xmlParserWeather.getAttributeValue(0);
                    		Const.Log("weather",tag+":"+weather);                    		
                		break;	
                    }
                }
                tag = xmlParserWeather.next();
            } 
            // When the first scan found nothing, a second loop resumes from the parser's current
            // event. It stops only at a condition element whose first attribute is not empty.
            if(weather.equals("") == true){
                tag = xmlParserWeather.getEventType();
                while (tag != XmlPullParser.END_DOCUMENT) {                
                		Const.Log("weather test","test tag="+tag+":"+xmlParserWeather.getName());                    		
                    if (tag == XmlPullParser.START_TAG) {
                        if (xmlParserWeather.getName().equals("condition")) {
                        		weather = xmlParserWeather.getAttributeValue(0);
                        		if(weather.equals("") == false){
                        			Const.Log("weather2","weather2"+tag+":"+weather);                    		
                        			break;                	                            
                        		}
                		}
                    }
                    tag = xmlParserWeather.next();
            } 
            }            
        } catch (Exception e) { 
        		// A parse error is logged, and whatever value was found before it is still
        		// returned.
        		Const.Log("Exception","ex = "+e.toString());
        }
        
        return weather;
        
    }
    
    
    
    /**
     * Returns the skycode attribute of the first current element, and as a side effect stores its
     * skytext in mWeatherText for the toast in onPostExecute. The result is empty when there is no
     * current element or the parser throws, and null when that element lacks skycode;
     * doInBackground checks for both.
     */
    private String getWeatherCodeFromMSN(String xmlCode) {
    	Const.Log("xmlCode = ", "xmlCode = "+xmlCode);

        // When the XML declaration starts after position 0, replaceAll removes everything before
        // it so the parser begins at the declaration. An index of -1 or 0 leaves the input as it
        // is.
        int n = xmlCode.indexOf("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        if(n>0){
        	Const.Log("weather data start index num = ", ""+n);
        		
            String titleXml = xmlCode.substring(0,n);
            xmlCode = xmlCode.replaceAll(titleXml,"");
            
        	Const.Log("xmlCode = ", "xmlCode = "+xmlCode);            
        }
        
        String weather = ""; 

        XmlPullParser xmlParserWeather = Xml.newPullParser();
    		
        try {
            xmlParserWeather.setInput(new StringReader(xmlCode));
            int tag = xmlParserWeather.getEventType();
            while (tag != XmlPullParser.END_DOCUMENT) {                
                if (tag == XmlPullParser.START_TAG) {
                    if (xmlParserWeather.getName().equals("current")) {
                    		weather = xmlParserWeather.getAttributeValue(null, "skycode");
                    		Const.Log("weather MSN MSN skycode = ", weather);
                    		this.mWeatherText = xmlParserWeather.getAttributeValue(null, "skytext");
                    		Const.Log("weather MSN MSN skytext = ", this.mWeatherText);
                		break;
                    }
                }
                tag = xmlParserWeather.next();
            } 
        } catch (Exception e) { 
        		Const.Log("Exception MSN weather data","ex = "+e.toString());
        		Const.Log("xmlCode = ", "xmlCode = "+xmlCode);
        }
        
        return weather;
        
    }    

    /**
     * Applies the same prefix trimming and scan as getWeatherCodeFromMSN, but returns the
     * temperature attribute of the first current element. The result is empty without such an
     * element and null when the attribute is missing.
     */
    private String getTemperatureFromMSN(String xmlCode) {
    	Const.Log("xmlCode = ", "xmlCode = "+xmlCode);

    	//xml宣言より前にある余分なデータを削除する。
        int n = xmlCode.indexOf("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        if(n>0){
        	Const.Log("weather data start index num = ", ""+n);
        		
            String titleXml = xmlCode.substring(0,n);
            xmlCode = xmlCode.replaceAll(titleXml,"");
            
        	Const.Log("xmlCode = ", "xmlCode = "+xmlCode);            
        }
        
        String temperature = ""; 

        XmlPullParser xmlParserWeather = Xml.newPullParser();
    		
        try {
            xmlParserWeather.setInput(new StringReader(xmlCode));
            int tag = xmlParserWeather.getEventType();
            while (tag != XmlPullParser.END_DOCUMENT) {                
                if (tag == XmlPullParser.START_TAG) {
                    if (xmlParserWeather.getName().equals("current")) {
                    		temperature = xmlParserWeather.getAttributeValue(null, "temperature");
                    		Const.Log("weather MSN MSN temperature = ", temperature);
                		break;
                    }
                }
                tag = xmlParserWeather.next();
            } 
        } catch (Exception e) {
        		Const.Log("Exception Temperature","ex = "+e.toString());
        }
        
        return temperature;
        
    }    
    
    
    /**
     * Maps a sky code string to effect types through an else-if chain, so the first matching
     * branch wins. "41" and "46" appear in the snow and rain tests and yield SNOW; "21" appears in
     * the rain and cloud tests and yields RAIN. Codes 27 to 30, 33 and 34 give CLOUD then SUNNY,
     * and any unlisted code such as "44" falls to SUNNY, so the list always has at least one
     * entry.
     */
    private ArrayList<Integer> definiteWeatherOnMSN(String weatherData) {
        ArrayList<Integer> weatherConditions=new ArrayList<Integer>();
       
        if(weatherData.equals("0") || weatherData.equals("1") || weatherData.equals("2") || weatherData.equals("3") || weatherData.equals("4") ||
        		weatherData.equals("17") || weatherData.equals("35") || weatherData.equals("47")){
            weatherConditions.add(Const.EFFECT_TYPE_THUNDER);
        }else if(weatherData.equals("5") || weatherData.equals("6") || weatherData.equals("7") || weatherData.equals("8") || 
        		weatherData.equals("13") || weatherData.equals("14") || weatherData.equals("16") || weatherData.equals("42") || 
        		weatherData.equals("43") || weatherData.equals("41") || weatherData.equals("46") || weatherData.equals("25") || 
        		weatherData.equals("37") || weatherData.equals("38")){
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }else if(weatherData.equals("9") || weatherData.equals("10") || weatherData.equals("11") || weatherData.equals("12") ||
        		weatherData.equals("15") || weatherData.equals("18") || weatherData.equals("40") || weatherData.equals("20") || 
            weatherData.equals("21") || weatherData.equals("39") || weatherData.equals("41") || weatherData.equals("45") || 
            weatherData.equals("46")){
        		weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }else if(weatherData.equals("19") || weatherData.equals("21") || weatherData.equals("22") || weatherData.equals("26")){
        		weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }else if(weatherData.equals("27") || weatherData.equals("28") || weatherData.equals("29") || weatherData.equals("30") ||
        		weatherData.equals("33") || weatherData.equals("34") ){
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }else if(weatherData.equals("31") || weatherData.equals("32") || weatherData.equals("36")){
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }else{
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }

        
        
        // Logs each chosen effect value in order.
        for(int i=0;i<weatherConditions.size();i++){
            Const.Log("LivePaint", "weatherDataCSV 0 ="+String.valueOf(weatherConditions.get(i)));
        }
        
        return weatherConditions;
        
    }    


    /**
     * Maps a condition phrase to effect types after lower-casing it, so "Light Rain" matches
     * "light rain" and gives RAIN. Matching is otherwise exact: a phrase not listed, such as
     * "light rain showers", falls to the SUNNY default. Multi-effect phrases keep a fixed order,
     * for example CLOUD, RAIN, THUNDER for "storm".
     */
    private ArrayList<Integer> definiteWeatherOnGWA(String weatherData) {
        ArrayList<Integer> weatherConditions=new ArrayList<Integer>();
       
        String temp = weatherData.toLowerCase();
        if(temp=="partly sunny"){
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }else if(temp.equals("scattered thunderstorms")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        	weatherConditions.add(Const.EFFECT_TYPE_THUNDER);
        }else if(temp.equals("showers")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }else if(temp.equals("scattered showers")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }else if(temp.equals("rain and snow")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);        	
        }else if(temp.equals("overcast")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);        	
        }else if(temp.equals("light snow")){
        	weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }else if(temp.equals("freezing drizzle")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }else if(temp.equals("drizzle")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }else if(temp.equals("chance of rain")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }else if(temp.equals("sunny")){
        	weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }else if(temp.equals("clear")){
        	weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }else if(temp.equals("mostly sunny")){
        	weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }else if(temp.equals("partly cloudy")){
        	weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }else if(temp.equals("mostly cloudy")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }else if(temp.equals("chance of storm")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        	weatherConditions.add(Const.EFFECT_TYPE_THUNDER);
        }else if(temp.equals("rain")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }else if(temp.equals("heavy rain")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }else if(temp.equals("chance of snow")){
        	weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }else if(temp.equals("cloudy")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }else if(temp.equals("mist")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);          	
        }else if(temp.equals("storm")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);          	
        	weatherConditions.add(Const.EFFECT_TYPE_THUNDER);          	
        }else if(temp.equals("thunderstorm")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        	weatherConditions.add(Const.EFFECT_TYPE_THUNDER);          	
        }else if(temp.equals("chance of tstorm")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);          	
        	weatherConditions.add(Const.EFFECT_TYPE_THUNDER);          	
        }else if(temp.equals("sleet")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        	weatherConditions.add(Const.EFFECT_TYPE_SNOW);          	
        }else if(temp.equals("snow")){
        	weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }else if(temp.equals("icy")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        	weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }else if(temp.equals("dust")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }else if(temp.equals("fog")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }else if(temp.equals("smoke")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }else if(temp.equals("haze")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }else if(temp.equals("flurries")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        	weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }else if(temp.equals("light rain")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);        	
        }else if(temp.equals("snow showers")){
        	weatherConditions.add(Const.EFFECT_TYPE_SNOW);        	
        }else if(temp.equals("hail")){
        	weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        	weatherConditions.add(Const.EFFECT_TYPE_SNOW);        	
        }else if(temp.equals("rain showers")){
        	weatherConditions.add(Const.EFFECT_TYPE_RAIN);        	
        }else if(temp.equals("snow storm")){
        	weatherConditions.add(Const.EFFECT_TYPE_SNOW);        	
        }else{
        	weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }

        for(int i=0;i<weatherConditions.size();i++){
            Const.Log("LivePaint", "weatherDataCSV 0 ="+String.valueOf(weatherConditions.get(i)));
        }
        
        return weatherConditions;
        
    }    
    
    /**
     * Copies each code array into its list, boxing the ints so that contains can be called with an
     * Integer. A second call would add duplicates, but contains gives the same answers with them.
     */
    private void InitWWOList(){
        for(int i=0;i<mSunnyArray.length;i++){
        		mSunnyList.add(mSunnyArray[i]);
        }
        for(int i=0;i<mCloudArray.length;i++){
	    		mCloudList.add(mCloudArray[i]);
        }
        for(int i=0;i<mRainArray.length;i++){
	    		mRainList.add(mRainArray[i]);
        }
        for(int i=0;i<mSnowArray.length;i++){
	    		mSnowList.add(mSnowArray[i]);
        }
        for(int i=0;i<mThunderArray.length;i++){
	    		mThunderList.add(mThunderArray[i]);
        }
        
    }
    
    /**
     * Tests the code against every list on its own, so one code can yield several effects in the
     * order SUNNY, CLOUD, RAIN, SNOW, THUNDER. For example, 116 gives SUNNY and CLOUD, 389 gives
     * RAIN and THUNDER, and 113 gives SUNNY alone. A code in no list returns an empty list.
     */
    private ArrayList<Integer> definiteWeatherOnWWO(int weatherData) {
        ArrayList<Integer> weatherConditions=new ArrayList<Integer>();
        
        if(mSunnyList.contains(weatherData)){
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
            Const.Log("mSunnyList", "weatherConditions:"+weatherConditions.toString());
        }
        if(mCloudList.contains(weatherData)){
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }
        if(mRainList.contains(weatherData)){
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }
        if(mSnowList.contains(weatherData)){
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);            
        }
        if(mThunderList.contains(weatherData)){
            weatherConditions.add(Const.EFFECT_TYPE_THUNDER);            
        }

        return weatherConditions;
    }
    
    
    /**
     * Returns true when the mobile, Wi-Fi or WiMAX interface reports CONNECTED. An interface the
     * device lacks gives a null NetworkInfo, whose state counts as null and never matches.
     */
    public boolean getNetworkCondition(){
		final ConnectivityManager cman = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo mobile = cman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo wifi = cman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo wimax = cman.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		NetworkInfo.State defaultState = null;

		// The null checks come before getState, so a missing interface cannot throw here.
		NetworkInfo.State stateMobile = (mobile == null ? defaultState : cman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState());
		NetworkInfo.State stateWifi   = (wifi   == null ? defaultState : cman.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState());
		NetworkInfo.State stateWimax  = (wimax  == null ? defaultState : cman.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).getState());

		if( stateMobile==NetworkInfo.State.CONNECTED
		|| stateWifi  ==NetworkInfo.State.CONNECTED
		|| stateWimax ==NetworkInfo.State.CONNECTED){
			// UPしてればtrue
			return true;
		}
		return false;    	
    }
    
    /**
     * Also affects a task that is already running, since onPostExecute reads the field only when
     * it runs.
     */
    public void setShowToast(boolean bShow){
    		this.mShowToast = bShow;
    }
    
    /**
     * Runs the lookup off the UI thread and hands the effect list to onPostExecute on the UI
     * thread. Since it writes the outer fields, a later run overwrites an earlier run's data.
     */
    class AreaRequestTask extends AsyncTask<Double, Integer, ArrayList<Integer>> {
    	/**
    	 * Checked for null before each dismiss, so both callbacks skip the dialog step when it is
    	 * null.
    	 */
    	private ProgressDialog mDialog = null;
    	/**
    	 * Shadows the outer mContext; the toasts and preferences in onPostExecute use this copy.
    	 */
    	private Context mContext; 
    		
    	public AreaRequestTask(Context context){
    		try{
    			mContext = context;
    		}catch(Exception ex){
    			ex.printStackTrace();	
    		}
    	}
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}
    		
    	@Override
    	protected void onCancelled(){
    	    if(mDialog!=null){
    	    	if(mDialog.isShowing()){
    	    		mDialog.dismiss();	
    	    	}	
    	    }
    		super.onCancelled();
    	}
    		
    	@Override
    	protected ArrayList<Integer> doInBackground(Double... datas) {
    		ArrayList<Integer> weatherConditions;

    		// Takes the area name once at the start, so later steps all work from the same value.
    		// This copy is turned into comma-separated form when the first attempt fails.
    		String l_areaName = mAreaName;
    		
    		// リクエスト開始
    		String xmlWeatherData = getWeatherDataFromMSN(l_areaName);
    		mWeatherData = getWeatherCodeFromMSN(xmlWeatherData);
    	        mTemperatureData = getTemperatureFromMSN(xmlWeatherData);
    		// Retries with only the first part of the name when the first reply gave no sky code
    		// and the name has a comma or space after its first character. For example, "Paris
    		// France" becomes "Paris,France", and the retry asks for "Paris".
    		if((mWeatherData==null || mWeatherData.equals("")) && (l_areaName.indexOf(',')>0 || l_areaName.indexOf(' ')>0)){
    	    	l_areaName = l_areaName.replace(' ', ',');
    	    	String[] areaNames = l_areaName.split(",");
    			xmlWeatherData = getWeatherDataFromMSN(areaNames[0]);
    			mWeatherData = getWeatherCodeFromMSN(xmlWeatherData);
			mTemperatureData = getTemperatureFromMSN(xmlWeatherData);
    	        Const.Log("doInBackground 1","doInBackground mWeatherData="+mWeatherData+":"+areaNames[0]);
    		}
    			
    		// A non-empty sky code decides the effects. Otherwise the WWO feed is queried with the
    		// comma-separated name, and that reply also replaces the temperature.
    		if(mWeatherData!=null && mWeatherData.equals("")==false){
    				// MSNで取得できたのでMSNのコードで判定
    				weatherConditions = definiteWeatherOnMSN(mWeatherData);
    		        Const.Log("definiteWeatherOnMSN","weatherData:"+mWeatherData+":"+weatherConditions.toString());

    		}else{
    			//未だなら、WWOから解析する 
    	        xmlWeatherData = getWeatherDataFromWWOByAreaname(l_areaName);
    	        mWeatherData = getWeatherCode(xmlWeatherData);
    	        mTemperatureData = getWeatherTemperatureFromWWO(xmlWeatherData);
                Const.Log("WeatherDataRequest", "** mWeatherData = "+mWeatherData);
                Const.Log("WeatherDataRequest", "** mTemperatureData = "+mTemperatureData);                
    	        // A missing weatherCode arrives as "NG" and is treated as code 113, which is only
    	        // in the sunny list. A failed lookup therefore yields SUNNY, while mWeatherData
    	        // stays "NG" for the toast.
    	        if(mWeatherData.equals("NG")){
    	        		weatherConditions = definiteWeatherOnWWO(113);
    	        }else{
    	        		weatherConditions = definiteWeatherOnWWO(Integer.parseInt(mWeatherData));
    	        }
    			Const.Log("doInBackground","definiteWeatherOnWWO:"+mWeatherData);
    		}
    	    Const.Log("doInBackground","weatherData:"+mWeatherData+":"+weatherConditions.toString());


    		return weatherConditions;
    	}

    	@Override
    	protected void onPostExecute(ArrayList<Integer> resultList) {
    		if(mDialog!=null){
    	    	if(mDialog.isShowing()){
    	    		mDialog.dismiss();	
    	    	}
    		}
    	    if(resultList!=null){
    	    	if(resultList.isEmpty()==false){
    	    		
    	    	}	    		
    	    }

    	    // Puts a comma after every entry, so a two-effect list produces two values each
    	    // followed by a comma, and an empty list produces an empty string.
    	    String weatherCsv = "";
    	    for(int x:resultList){
    	    	weatherCsv += (x+","); 
    	    }
    	    Const.Log("onPostExecute","weatherCsv:"+weatherCsv);

    	    // Values longer than three characters, other than "NG", are shown as they are. "NG"
    	    // gets a long toast, and shorter values such as sky codes go to the branch below.
    	    if(mWeatherData.length()>3 && mWeatherData.equals("NG")==false){
    	    	if(mShowToast==true){
    	    		Toast.makeText(mContext, mWeatherData, Toast.LENGTH_SHORT).show();    	    
    	    	}
    	    }else if(mWeatherData.equals("NG")){
    	    	if(mShowToast==true){
    	    		Toast.makeText(mContext, mWeatherData, Toast.LENGTH_LONG).show();
    	    	}	
    	    }else{

    	    	try {
    	    		// Classifies the numeric code against the WWO lists, checking thunder first,
    	    		// then snow, rain and cloud, and defaulting to "Sunny". The toast prefers
    	    		// mWeatherText when it is set, and a non-numeric value makes parseInt throw so
    	    		// that no toast is shown.
    	    		int weatherCode = Integer.parseInt(mWeatherData);
    	    		String result = "Sunny";

    	    		if(mThunderList.contains(weatherCode)){
    	    			result = "Thunder";
    	    		}else if(mSnowList.contains(weatherCode)){
    	    			result = "Snow";
    	    		}else if(mRainList.contains(weatherCode)){
    	    			result = "Rain";
    	    		}else if(mCloudList.contains(weatherCode)){
    	    			result = "Cloud";
    	    		}
    	    		
            	    if(mShowToast==true){
            	    	if(mWeatherText!=null){
            	    		Toast.makeText(mContext, mWeatherText, Toast.LENGTH_SHORT).show();            	    	
            	    	}else{
            	    		Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            	    	}
            	    }    	    		
    	    		
    			} catch (Exception e) {
    			}    	    	   	    	    	
    	    }
    	    
            SharedPreferences prefs 
            = mContext.getSharedPreferences(
                Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            // The stored CSV is read first so that commit runs only when the effects actually
            // change.
            String weatherDataCSV = prefs.getString("key_weather_data", "");
            if(!weatherDataCSV.equals(weatherCsv)){
                SharedPreferences.Editor prefsEditor = prefs.edit();
            		prefsEditor.putString("key_weather_data", weatherCsv);
               	prefsEditor.commit();        	
            }
            
            // The temperature is stored the same way, whatever text the chosen feed produced,
            // including "NG" or an empty string.
            String extraMessage = prefs.getString("key_symbol_extra_msg", "");
            if(!extraMessage.equals(mTemperatureData)){
                SharedPreferences.Editor prefsEditor = prefs.edit();
            		prefsEditor.putString("key_symbol_extra_msg", mTemperatureData);
               	prefsEditor.commit();        	
            }

    		mAsyncTask = null; // 結果通知後不要なのでnullを指定
    	}

    }

}
