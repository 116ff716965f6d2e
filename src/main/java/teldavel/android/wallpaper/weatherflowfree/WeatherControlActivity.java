/*
 * Finds the device's position, looks up the weather there and shows the matching effect types.
 * onCreate asks the best enabled location provider for updates and builds the background task,
 * whose progress dialog appears at once. The first fix goes to that task as a latitude/longitude
 * pair, and location updates then stop. Off the UI thread, the task turns the position into an
 * area name and asks the Google weather feed for that area's condition text. If no text comes
 * back, it falls back to World Weather Online, first by area name and then by coordinates, and
 * maps the numeric code through five code lists.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.util.Xml;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Implements LocationListener itself so that it can pass this to requestLocationUpdates and
 * removeUpdates. Only onLocationChanged acts; the three provider callbacks are empty.
 */
public class WeatherControlActivity extends Activity implements LocationListener {

    /**
     * Stays null if getSystemService throws in onCreate, which is why onDestroy and
     * onLocationChanged check it before removing updates.
     */
    private LocationManager mLocationManager;
    /**
     * Written by reverseGeocode and read back by doInBackground for the coordinate fallback, so
     * that fallback relies on reverseGeocode having run first in the same task.
     */
    private double mLatitude, mLongitude;
    private StringBuilder mXmlGeocode;
    /**
     * Built in onCreate, executed on the first fix, used by onDestroy to take down its dialog, and
     * set back to null by its own onPostExecute.
     */
    private AreaRequestTask mAsyncTask;

    private PreferenceScreen mScreenPrefLocation;

    /**
     * Codes from the World Weather Online feed, grouped by effect. A code may sit in several
     * arrays, such as 116 in both the sunny and the cloud arrays, and then it maps to more than
     * one effect.
     */
    private int mSunnyArray[] = {
            113, 116
    };
    private int mCloudArray[] = {
            377, 374, 359, 350, 332, 329, 326, 320, 317, 314, 311, 308, 302, 296, 293, 284, 281,
            266, 230, 227, 185, 182, 122, 119, 116
    };
    private int mRainArray[] = {
            389, 386, 359, 356, 353, 314, 311, 308, 305, 302, 299, 296, 293, 266, 263, 176
    };

    private int mSnowArray[] = {
            395, 392, 371, 368, 338, 335, 332, 329, 326, 323, 320, 230, 227, 179
    };

    private int mThunderArray[] = {
            395, 392, 389, 386
    };

    /**
     * Boxed copies of the arrays above, so that definiteWeatherOnWWO can use contains. They stay
     * empty until InitWWOList runs.
     */
    private ArrayList<Integer> mSunnyList = new ArrayList<Integer>();
    private ArrayList<Integer> mCloudList = new ArrayList<Integer>();
    private ArrayList<Integer> mRainList = new ArrayList<Integer>();
    private ArrayList<Integer> mSnowList = new ArrayList<Integer>();
    private ArrayList<Integer> mThunderList = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Fills the code lists before any location request, so they are ready by the time a fix
        // can start the task.
        InitWWOList();

        try{
            mXmlGeocode = new StringBuilder();
            mLocationManager =
                (LocationManager)getSystemService(Context.LOCATION_SERVICE);

            // An empty Criteria with enabledOnly true picks among enabled providers only. If none
            // is enabled, the request below throws, the catch shows the toast, and no task or
            // dialog is created.
            String provider =
                mLocationManager.getBestProvider(new Criteria(), true);

            // Asks for updates at most every 20000 ms with no minimum distance, delivered to this
            // activity's onLocationChanged.
            mLocationManager.requestLocationUpdates(provider, 20000, 0, this);
            // Constructing the task shows its progress dialog right away, before any fix has
            // arrived.
            mAsyncTask = new AreaRequestTask(this);
        }
        catch(Exception e){
            Toast.makeText(this, "Please GPS ON", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Leaving before the first fix stops the updates and takes the progress dialog down.
     */
    @Override
    protected void onDestroy(){
        if (mLocationManager != null){
            // Unregisters this listener so that no fix can reach the activity after it is
            // destroyed.
            mLocationManager.removeUpdates(this);
        }
        if (mAsyncTask != null && mAsyncTask.mDialog.isShowing()){
            mAsyncTask.mDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Boxes the coordinates into a Double array because the task's parameter type is Double. Index
     * 0 is latitude and index 1 is longitude, the order doInBackground reads them in.
     */
    public void onLocationChanged(Location location) {
        Double latlng[]={location.getLatitude(), location.getLongitude()};
        try{
            // An AsyncTask can be executed only once. A second fix arriving before the updates are
            // removed makes execute throw, and the catch only logs it.
            mAsyncTask.execute(latlng);
        }
        catch(Exception e){
            Const.Log("execute exception", e.toString());
        }
        if (mLocationManager != null){
           // Removing updates after the first fix turns the listener into a one-shot lookup.
           mLocationManager.removeUpdates(this);
        }
    }

    /**
     * Changes in provider state are ignored; only an actual fix starts the lookup.
     */
    public void onProviderDisabled(String provider) {}
    public void onProviderEnabled(String provider) {}
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    //Google Weather APIを使って天気情報を取得
    private String getWeatherDataFromGoogle(String areaName){
        // Only a 200 response fills this buffer. Any other status or an IOException returns an
        // empty string, which getWeatherData passes on as empty, and doInBackground then takes the
        // World Weather Online path.
        StringBuilder xmlWeather = new StringBuilder();

        String uri;
        Uri.Builder builder = new Uri.Builder();
        // The whole address goes into the builder's path, so toString gives it followed by
        // "?weather=<area>&hl=en".
        builder.path("http://www.google.com/ig/api");
        builder.appendQueryParameter("weather", areaName);
        builder.appendQueryParameter("hl", Uri.encode("en"));
        // Uri.decode undoes the builder's percent-encoding of the path and the parameters, so the
        // request carries the plain address text.
        uri = Uri.decode(builder.build().toString());
        Const.Log("uri", uri);

        try {
            HttpGet httpRequest = new HttpGet(uri);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int respStatus = httpResponse.getStatusLine().getStatusCode();

            if(respStatus == HttpStatus.SC_OK){
                xmlWeather.append(EntityUtils.toString(httpResponse.getEntity()));
                Const.Log("** HttpRequest 0 **", "" + xmlWeather);
            }
        }
        catch (IOException e){
            Const.Log("Exception", e.toString());
        }

        return xmlWeather.toString();
    }

    //world weather onlineを使って天気情報を取得
    private String getWeatherDataFromWWOByAreaname(String areaName){
        // Same flow as the Google request, querying by area name for two days of XML. An empty
        // result makes getWeatherCode return "NG", which sends doInBackground on to the coordinate
        // query.
        StringBuilder xmlWeather = new StringBuilder();
        xmlWeather.append("");

        String uri;
        Uri.Builder builder = new Uri.Builder();
        builder.path("http://www.worldweatheronline.com/feed/weather.ashx");
        builder.appendQueryParameter("q", areaName);
        builder.appendQueryParameter("format", "xml");
        builder.appendQueryParameter("num_of_days", "2");
        builder.appendQueryParameter("key", "YOUR_WWO_API_KEY");
        uri = Uri.decode(builder.build().toString());
        Const.Log("** HttpRequest 0 **", uri);

        HttpGet httpRequest = null;
        try {
            httpRequest = new HttpGet(uri);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int respStatus = httpResponse.getStatusLine().getStatusCode();

            if(respStatus == HttpStatus.SC_OK){
                xmlWeather.append(
                        EntityUtils.toString(httpResponse.getEntity())
                );
                Const.Log("** HttpRequest 1 **", "" + xmlWeather);
            }
        }
        catch (IOException e){ }

        return xmlWeather.toString();
    }

    //world weather onlineを使って天気情報を取得
    private String getWeatherDataFromWWOByLL(double lat, double lng){
        // Queries by position instead of by name. For example, latitude 35.6 and longitude 139.7
        // give q=35.6,139.7.
        StringBuilder xmlWeather = new StringBuilder();
        xmlWeather.append("");

        String uri;
        Uri.Builder builder = new Uri.Builder();
        builder.path("http://www.worldweatheronline.com/feed/weather.ashx");
        builder.appendQueryParameter(
                "q",
                        new StringBuilder(String.valueOf(lat))
                        .append(",")
                        .append(lng)
                        .toString()
        );
        builder.appendQueryParameter("format", "xml");
        builder.appendQueryParameter("num_of_days", "2");
        builder.appendQueryParameter("key", "YOUR_WWO_API_KEY");
        uri = Uri.decode(builder.build().toString());
        Const.Log("** HttpRequest 0 **", uri);

        HttpGet httpRequest = null;
        try {
            // On a non-200 status or an IOException the method returns an empty string, and
            // getWeatherCode turns that into "NG".
            httpRequest = new HttpGet(uri);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int respStatus = httpResponse.getStatusLine().getStatusCode();

            if(respStatus == HttpStatus.SC_OK){
                xmlWeather.append(
                        EntityUtils.toString(httpResponse.getEntity())
                );
                Const.Log("** HttpRequest 1 **", "" + xmlWeather);
            }
        }
        catch (IOException e){ }

        return xmlWeather.toString();
    }

    /**
     * Returns the text of the first weatherCode element, the current condition's, or "NG" when
     * the input has none, is empty or fails to parse.
     */
    private String getWeatherCode(final String xmlWeather){
        // Starts at "NG" and keeps that value unless a weatherCode start tag is reached before an
        // exception ends the loop.
        XmlPullParser parser                    = Xml.newPullParser();
        String        weatherCode               = "NG";
        String        name                      = "";
        int           eventType;

        try{
            parser.setInput(new StringReader(xmlWeather));

            for(
                eventType = parser.getEventType();
                eventType != XmlPullParser.END_DOCUMENT;
                eventType = parser.next()
            ){
                // getName is null for text and other non-tag events, but it is only compared
                // inside the START_TAG branch, where it is set.
                name = parser.getName();

                if(eventType == XmlPullParser.START_TAG){
                    if(name.equals("weatherCode")){
                        // The current condition's code comes before the forecast days' codes.
                        weatherCode = parser.nextText();
                        break;
                    }
                }
            }
        }
        catch (Exception e){ }

        return weatherCode;
    }

    //ジオコードを求める
    private String reverseGeocode(double lat, double lng){
        // Builds a reverse-geocoding request for the position and returns the raw XML, or an empty
        // string on a non-200 status or an IOException.
        StringBuilder xmlGeocode = new StringBuilder();
        xmlGeocode.append("");

        String uri;
        Uri.Builder builder = new Uri.Builder();
        // Saves the coordinates for the later World Weather Online coordinate query in
        // doInBackground.
        mLatitude = lat;
        mLongitude = lng;

        builder.path("http://maps.google.com/maps/geo");
        builder.appendQueryParameter("ll",
                new StringBuilder(String.valueOf(lat))
                .append(",")
                .append(lng)
                .toString()
        );
        builder.appendQueryParameter("output", "xml");
        // The map key comes from the app's string resources, not from the code.
        builder.appendQueryParameter("key",
                getResources().getString(R.string.map_key)
        );
        builder.appendQueryParameter("oe", "UTF-8");
        uri = Uri.decode(builder.build().toString());

        HttpGet httpRequest = null;

        try {
            httpRequest = new HttpGet(uri);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Asks for English, so the area name matches the hl=en language of the weather query
            // that uses it.
            httpRequest.setHeader("Accept-Language", "en");
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int respStatus = httpResponse.getStatusLine().getStatusCode();

            if(respStatus == HttpStatus.SC_OK){
                xmlGeocode.append(EntityUtils.toString(httpResponse.getEntity()));
            }
        }
        catch (IOException e){ }

        return xmlGeocode.toString();
    }

    //エリアの名前を求める
    private String getAreaName(String geocode){
        // Starts empty, so no matching element or a parse error gives an empty name.
        String   name                                                 = "";
        int      eventType;
        String   areaName                                             = "";

        XmlPullParser xmlParserArea = Xml.newPullParser();
        Xml.newPullParser();

        try{
            xmlParserArea.setInput(new StringReader(geocode));

            for(
                eventType = xmlParserArea.getEventType();
                eventType != XmlPullParser.END_DOCUMENT;
                eventType = xmlParserArea.next()
            ){
                name = xmlParserArea.getName();
                // The loop does not break, so when several AdministrativeAreaName elements appear,
                // the last one wins.
                if(eventType == XmlPullParser.START_TAG){
                    if(name.equals("AdministrativeAreaName")){
                        areaName = xmlParserArea.nextText();
                    }
                }
            }
        }
        catch (Exception ex){
            Const.Log("Exception", "ex = " + ex.toString());
        }

        // Keeps only the text before the first space, so "New York" becomes "New". An empty name
        // splits to a single empty string, so this returns "".
        return (areaName.split(" "))[0];
    }

    //天気を取得
    private String getWeatherData(String response){
       // Returns the first attribute of the first condition element, by index rather than by name.
       // It returns an empty string when there is no such element or parsing fails, and
       // doInBackground treats that as no Google result.
       Const.Log("areaName = ", "areaName = " + response);
       XmlPullParser xmlParser = Xml.newPullParser();
       String weather = "";

       xmlParser = Xml.newPullParser();
       try {
           xmlParser.setInput(new StringReader(response));

           for(
               int eventType = xmlParser.getEventType();
               eventType != XmlPullParser.END_DOCUMENT;
               eventType = xmlParser.next()
             ){

               String name = xmlParser.getName();

               if(eventType == XmlPullParser.START_TAG){
                   if(name.equals("condition")){
                       weather = xmlParser.getAttributeValue(0);
                       Const.Log("weather", "" + eventType + ":" + weather);
                       return weather;
                   }
               }
           }
       } catch (Exception ex) {
         Const.Log("Exception", "ex = " + ex.toString());
       }

       return weather;
    }
    //Google Weather API で取得した天気のパターンによって天気状態を確定させる
    private ArrayList<Integer> definiteWeatherOnGWA(String weatherData){
        // Maps one condition phrase to a fixed list of effects, usually cloud first, then rain,
        // then snow or thunder. For example, "Rain and Snow" gives CLOUD, RAIN, SNOW.
        ArrayList<Integer> weatherConditions = new ArrayList<Integer>();
        if(weatherData == "Partly Sunny"){
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }
        else if(weatherData.equals("Scattered Thunderstorms")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
            weatherConditions.add(Const.EFFECT_TYPE_THUNDER);
        }
        else if(weatherData.equals("Showers")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }
        else if(weatherData.equals("Scattered Showers")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }
        else if(weatherData.equals("Rain and Snow")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }
        else if(weatherData.equals("Overcast")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }
        else if(weatherData.equals("Light Snow")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }
        else if(weatherData.equals("Freezing Drizzle")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }
        else if(weatherData.equals("Chance of Rain")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }
        else if(weatherData.equals("Sunny")) {
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }
        else if(weatherData.equals("Clear")) {
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }
        else if(weatherData.equals("Mostly Sunny")) {
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }
        else if(weatherData.equals("Partly Cloudy")) {
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }
        else if(weatherData.equals("Mostly Cloudy")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }
        else if(weatherData.equals("Chance of Storm")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
            weatherConditions.add(Const.EFFECT_TYPE_THUNDER);
        }
        else if(weatherData.equals("Rain")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }
        else if(weatherData.equals("Heavy Rain")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }
        else if(weatherData.equals("Chance of Snow")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }
        else if(weatherData.equals("Cloudy")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }
        else if(weatherData.equals("Mist")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }
        else if(weatherData.equals("Storm")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
            weatherConditions.add(Const.EFFECT_TYPE_THUNDER);
        }
        else if(weatherData.equals("Thunderstorm")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
            weatherConditions.add(Const.EFFECT_TYPE_THUNDER);
        }
        else if(weatherData.equals("Chance of TStorm")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
            weatherConditions.add(Const.EFFECT_TYPE_THUNDER);
        }
        else if(weatherData.equals("Sleet")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }
        else if(weatherData.equals("Snow")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }
        else if(weatherData.equals("Icy")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }
        else if(weatherData.equals("Dust")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }
        else if(weatherData.equals("Fog")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }
        else if(weatherData.equals("Smoke")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }
        else if(weatherData.equals("Haze")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
        }
        else if(weatherData.equals("Flurries")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }
        else if(weatherData.equals("Light Rain")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_RAIN);
        }
        else if(weatherData.equals("Snow Showers")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }
        else if(weatherData.equals("Hail")) {
            weatherConditions.add(Const.EFFECT_TYPE_CLOUD);
            weatherConditions.add(Const.EFFECT_TYPE_SNOW);
        }
        else{
            // Any text not listed above yields a sunny-only list, so this chain of branches always
            // returns at least one effect.
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
        }
        return weatherConditions;
    }

    /**
     * Copies each array into its list once. Calling it again would add duplicates, though that
     * would not change any contains result.
     */
    private void InitWWOList(){
        int cnt;
        for(cnt = 0; cnt < mSunnyArray.length; cnt++){
            mSunnyList.add(mSunnyArray[cnt]);
        }
        for(cnt = 0; cnt < mCloudArray.length; cnt++){
            mCloudList.add(mCloudArray[cnt]);
        }
        for(cnt = 0; cnt < mRainArray.length; cnt++){
            mRainList.add(mRainArray[cnt]);
        }
        for(cnt = 0; cnt < mSnowArray.length; cnt++){
            mSnowList.add(mSnowArray[cnt]);
        }
        for(cnt = 0; cnt < mThunderArray.length; cnt++){
            mThunderList.add(mThunderArray[cnt]);
        }
    }

    //world weather online で取得した天気コードによって天気状態を確定させる
    private ArrayList<Integer> definiteWeatherOnWWO(int weatherData){
        // The checks are independent, not else-if, so a code in several lists collects several
        // effects in the fixed order sunny, cloud, rain, snow, thunder. For example, 395 gives
        // SNOW, THUNDER, 359 gives CLOUD, RAIN, and a code found in no list gives an empty list.
        ArrayList<Integer> weatherConditions = new ArrayList<Integer>();
        if(mSunnyList.contains(weatherData)){
            weatherConditions.add(Const.EFFECT_TYPE_SUNNY);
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
     * An inner class, so that doInBackground can call the activity's private network and parsing
     * methods and onPostExecute can clear mAsyncTask. It takes Double coordinates and yields a
     * list of effect types.
     */
    class AreaRequestTask extends AsyncTask<Double, Integer, ArrayList<Integer>>{
        private ProgressDialog mDialog = null;
        private Context mContext;
        private String progressMessage = "now progress...";
        private int progressDelay = 200;

        /**
         * The context must be able to show a dialog, since the dialog is shown here on the calling
         * thread, the UI thread in onCreate.
         */
        public AreaRequestTask(Context context){
            mContext = context;
            // The dialog is shown at construction, before execute, so it is visible while the
            // first fix is awaited. It is dismissed in onPostExecute or onCancelled, or by onDestroy
            // when the screen is left first.
            mDialog = new ProgressDialog(mContext);
            mDialog.setIndeterminate(true);
            mDialog.setMessage(progressMessage);
            mDialog.show();
        }

        /**
         * Adds nothing, because the dialog is already showing from the constructor.
         */
        @Override
        protected void onPreExecute() {
              super.onPreExecute();
        }

        /**
         * Takes the dialog down if the task is cancelled, since onPostExecute does not run in that
         * case.
         */
        @Override
        protected void onCancelled() {
              if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
              }
              super.onCancelled();
        }

        /**
         * Runs off the UI thread and makes every network call in sequence. It expects at least two
         * values: latitude, then longitude.
         */
        @Override
        protected ArrayList<Integer> doInBackground (Double... list) {

            //Google マップからジオコードを取得する
            String xmlGeocode
                = reverseGeocode(list[0], list[1]);

            Const.Log("** HttpRequest Geocode **", "" + xmlGeocode);

            //エリア名を取得
            String areaName = getAreaName(xmlGeocode);

            //エリア名から天気情報を取得
            String xmlWeather = getWeatherDataFromGoogle(areaName);

            //天気からデータを取得
            String weatherData = getWeatherData(xmlWeather);

            // Starts empty, so the list is returned empty when neither World Weather Online query
            // yields a code.
            ArrayList<Integer> weatherConditions = new ArrayList<Integer>();
            //エリアから天気状態が取得できなければ
            if(weatherData == null || weatherData.equals("")){
                //world weatherの天気情報を取得
                xmlWeather = getWeatherDataFromWWOByAreaname(areaName);
                //天気からデータを取得
                weatherData = getWeatherCode(xmlWeather);

                //天気状態が取得できなければ、今度は経緯度で天気を取得
                if(weatherData.equals("NG")){
                    //world weatherの天気情報を取得
                    xmlWeather = getWeatherDataFromWWOByLL(mLatitude, mLongitude);
                    //天気からデータを取得
                    weatherData = getWeatherCode(xmlWeather);
                }
                // "NG" here means that no service gave a code, and the list stays empty.
                if(!weatherData.equals("NG")){
                    // The code text is read as a decimal integer; for example, "116" becomes 116
                    // and gives SUNNY, CLOUD.
                    weatherConditions = definiteWeatherOnWWO(Integer.parseInt(weatherData));
                }
            }
            //天気情報が取得できるなら
            else{
                //取得できるが、ありえない天気なら晴れと規定
                weatherConditions = definiteWeatherOnGWA(weatherData);
            }
            // weatherData is the Google phrase or the World Weather Online code text, possibly
            // "NG".
            Const.Log("doInBackground", "weatherData:" + weatherData);
            return weatherConditions;
        }

        @Override
        protected void onPostExecute (ArrayList<Integer> weatherConditions){
          //ProgressDialogを消す
          if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
          }

          if(weatherConditions != null){
            weatherConditions.isEmpty();
          }

            String toastText = "";
          // Appends each effect value followed by a comma, so two effects give "a,b," and an empty
          // list gives an empty toast.
          for(int x : weatherConditions){
            toastText = new StringBuilder(toastText)
                .append(x).append(",").toString();
          }
          Toast.makeText(mContext, toastText, -1).show();

          // Clears the activity's reference, so a later onDestroy skips the dialog check for this
          // finished task.
          mAsyncTask = null;
        }
    }
}
