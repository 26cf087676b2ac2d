/*
 * Holds regions and cities as three string maps: city id to region id, region name to region id,
 * and city id to city name. The maps start with one default region and city. update rebuilds all
 * three from the server's array of regions, and saveLocal and loadLocal store and restore each map
 * as its own JSON string. getRegionsForSpinner returns region names sorted and caches them.
 * getCitiesForSpinner takes an index into that sorted list and returns the region's city names and
 * ids as two parallel lists sorted by name.
 */
package com.renlemex.directory;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.renlemex.common.App;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationsDirectory {

    //These directories are containers for server_side text directory "locations".

    // Map<cityId, regionId>
    protected HashMap<String, String> locationsTree = null;
    // Map<regionName, regionId>
    protected HashMap<String, String> locationsRegions = null;
    // Map<cityId, cityName>
    protected HashMap<String, String> locationsCities = null;

    //Этот массив сортирую только один раз.
    protected ArrayList<String> regionsForSpinner = null;


    public LocationsDirectory() {
        locationsTree = new HashMap<>();
        locationsRegions = new HashMap<>();
        locationsCities = new HashMap<>();

        //Закидываем локально дефолтные пока что.
        locationsTree.put("ua,0,8", "ua,0,8");
        // The default region and city share one id, so the tree maps that id to itself and the
        // default region has exactly one city.
        locationsRegions.put("Ки\u0457в", "ua,0,8");
        locationsCities.put("ua,0,8", "Ки\u0457в");
    }

    public HashMap<String, String> getLocationsTree() {
        return locationsTree;
    }

    public HashMap<String, String> getLocationsRegions() {
        return locationsRegions;
    }

    public HashMap<String, String> getLocationsCities() {
        return locationsCities;
    }

    public ArrayList<String> getRegionsForSpinner() {

        // Built on first call and kept until update sets the field back to null; loadLocal changes
        // the maps without clearing it.
        if (regionsForSpinner == null) {
            regionsForSpinner = new ArrayList<String>(getLocationsRegions().keySet());
            //--- Sort ---
            Collator coll = Collator.getInstance(Locale.UK);
            // PRIMARY strength compares base letters only, so case and accent differences do not
            // affect the order.
            coll.setStrength(Collator.PRIMARY);
            Collections.sort(regionsForSpinner, coll);
        }
        return regionsForSpinner;
    }

    public String getRegionIdByName(String name) {
        return locationsRegions.get(name);
    }

    /**
     * Всех городов с указанным индексом выбранного региона.
     */
    public Pair<ArrayList<String>, ArrayList<String>> getCitiesForSpinner(int indexOfRegionSpinner) {

        // Name and id are joined with "#" so that a single sort orders entries by city name while
        // each id stays with its name.
        ArrayList<String> citiesAndIds = new ArrayList<>();

        ArrayList<String> cities = new ArrayList<>();
        ArrayList<String> citiesIds = new ArrayList<>();

        ArrayList<String> regions = getRegionsForSpinner();

        //Добавляю из locationsTree только города указанного спинером региона.
        if (indexOfRegionSpinner < regions.size()) {
            // An index past the end of the list, or a region name without an id, yields two empty
            // lists.
            String regionId = locationsRegions.get(regions.get(indexOfRegionSpinner));

            if (regionId != null) {
                for (Map.Entry<String, String> entry : locationsTree.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    // A city belongs to the region when its tree value equals the region id.
                    // Cities with no name entry are left out.
                    if (value.compareTo(regionId) == 0) {
                        String cityName = locationsCities.get(key);
                        if (cityName != null) {
                            citiesAndIds.add(cityName + "#" + key);
                        }
                    }
                }
            }
        }

        //--- Сортирую ---
        Collator coll = Collator.getInstance(Locale.UK);
        coll.setStrength(Collator.PRIMARY);
        Collections.sort(citiesAndIds, coll);

        for (int i = 0; i < citiesAndIds.size(); i++) {
            // For example, "Odesa#ua,2,7" splits into the name "Odesa" and the id "ua,2,7", which
            // land at the same index in both lists.
            String[] split = citiesAndIds.get(i).split("#");
            try {
                cities.add(split[0]);
                citiesIds.add(split[1]);
            } catch (Exception e) {
            }
        }

        //fill in pair: strings of cities names and strings of cities ids.
        Pair<ArrayList<String>, ArrayList<String>> result = new Pair<>(cities, citiesIds);
        return result;
    }

    public void saveLocal() {
        // The three maps go under three separate keys through one editor, and commit writes them
        // together synchronously.
        SharedPreferences prefs = App.getContext().getSharedPreferences("DirectoriesData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONObject json;
        String jsonString;

        //-------------
        json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : locationsTree.entrySet()) {
                String key   = entry.getKey();
                String value = entry.getValue();
                json.put(key, value);
            }
        } catch (Exception e) {
        }
        jsonString = json.toString();
        editor.putString("locationsTree", jsonString);

        //-------------
        json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : locationsRegions.entrySet()) {
                String key   = entry.getKey();
                String value = entry.getValue();
                json.put(key, value);
            }
        } catch (Exception e) {
        }
        jsonString = json.toString();
        editor.putString("locationsRegions", jsonString);

        //-------------
        json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : locationsCities.entrySet()) {
                String key   = entry.getKey();
                String value = entry.getValue();
                json.put(key, value);
            }
        } catch (Exception e) {
        }
        jsonString = json.toString();
        editor.putString("locationsCities", jsonString);

        //--------------
        editor.commit();
    }

    public void loadLocal() {
        String jsonString;
        JSONObject json;
        Iterator<String> iter;

        //-------------
        try {
            jsonString = App.getContext().getSharedPreferences("DirectoriesData", Context.MODE_PRIVATE).getString("locationsTree", "");

            // Each key is read independently. An empty string means it was never saved, so that
            // map keeps its current content, and a parse error in one key does not stop the
            // others.
            if (jsonString.compareTo("") != 0) {

                json = new JSONObject(jsonString);
                // Cleared only after the string parses. A non-string value then stops the copy and
                // leaves the pairs read so far.
                locationsTree.clear();
                iter = json.keys();

                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = (String) json.get(key);
                    locationsTree.put(key, value);
                }
            }
        } catch (Exception e) {
        }

        //-------------
        try {
            jsonString = App.getContext().getSharedPreferences("DirectoriesData", Context.MODE_PRIVATE).getString("locationsRegions", "");

            if (jsonString.compareTo("") != 0) {

                json = new JSONObject(jsonString);
                locationsRegions.clear();
                iter = json.keys();

                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = (String) json.get(key);
                    locationsRegions.put(key, value);
                }
            }
        } catch (Exception e) {
        }

        //-------------
        try {
            jsonString = App.getContext().getSharedPreferences("DirectoriesData", Context.MODE_PRIVATE).getString("locationsCities", "");

            if (jsonString.compareTo("") != 0) {

                json = new JSONObject(jsonString);
                locationsCities.clear();
                iter = json.keys();

                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = (String) json.get(key);
                    locationsCities.put(key, value);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects regions such as
     * [{"id":"r1","title":"North","cities":[{"id":"c1","title":"Alpha"}]}]. This input gives tree
     * c1 to r1, regions North to r1, and cities c1 to Alpha. An exception partway through leaves
     * only the entries built up to that point.
     */
    public void update(JSONArray json){
        try {
            locationsTree.clear();
            locationsRegions.clear();
            locationsCities.clear();
            // Dropping the cached list makes getRegionsForSpinner rebuild it from the new region
            // names.
            regionsForSpinner = null;

            for (int i = 0; i < json.length(); i++) {
                JSONObject region = json.getJSONObject(i);
                // Region titles are keys, so two regions with the same title keep only the last
                // id.
                locationsRegions.put(region.getString("title"), region.getString("id"));

                JSONArray cities = region.getJSONArray("cities");

                for (int j = 0; j < cities.length(); j++) {
                    JSONObject city = cities.getJSONObject(j);
                    locationsTree.put(city.getString("id"), region.getString("id"));
                    locationsCities.put(city.getString("id"), city.getString("title"));
                }
            }

        } catch (Exception e) {
        }
    }
}
