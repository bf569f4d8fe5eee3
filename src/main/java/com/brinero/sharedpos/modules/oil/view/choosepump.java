/*
 * Lets the user pick a pump for the fuel chosen in oilAdapter, and add more pumps. onCreate stores
 * the incoming fuel details in static fields that pumpAdapter's click handler reads. It then shows
 * the saved pump list, or three defaults when none is saved. Pump labels persist as a JSON string
 * array in the default SharedPreferences under the key "pumps"; saveArrayList writes it and
 * getArrayList reads it back.
 */
package com.brinero.sharedpos.modules.oil.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.oil.controller.pumpAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class choosepump extends AppCompatActivity {
    GridView gridview;
    ArrayList<String> default_num = new ArrayList<>();
    /**
     * These are static so pumpAdapter can read them without extras. They keep the last values
     * received, and stay unchanged when an Intent arrives with no extras.
     */
    public static String kind;
    public static String code;
    public static double val;
    public static double buy;
    public static double quan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosepump);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            val = extras.getDouble("val");
            kind = extras.getString("kind");
            code = extras.getString("code");
            buy = extras.getDouble("buy");
            quan = extras.getDouble("quan");
        }
        gridview = findViewById(R.id.listview);

        // The three defaults are shown but not saved; they are written only when add is first
        // called.
        if (getArrayList("pumps") == null || getArrayList("pumps").size() == 0) {

            default_num.add("1");
            default_num.add("2");
            default_num.add("3");


            pumpAdapter adapter = new pumpAdapter(this, default_num);
            adapter.setpumpAdapter(default_num);
            gridview.setAdapter(adapter);
        } else {
            default_num = getArrayList("pumps");
            pumpAdapter adapter = new pumpAdapter(this, default_num);
            adapter.setpumpAdapter(default_num);
            gridview.setAdapter(adapter);
        }

    }

    public void go_home(View view) {
        onBackPressed();
    }

    /**
     * Appends the next label, one more than the current count, and saves the whole list. Starting
     * from the three unsaved defaults, the first add saves ["1","2","3","4"], and a saved list of
     * four then gets "5". A new adapter is set each time so the grid shows the new card.
     */
    public void add(View view) {
        ArrayList<String> arrayList;
        if (getArrayList("pumps") == null || getArrayList("pumps").size() == 0) {
            default_num.add("" + (default_num.size() + 1));
            saveArrayList(default_num, "pumps");
            arrayList = default_num;
        } else {
            arrayList = getArrayList("pumps");

            arrayList.add("" + (arrayList.size() + 1));
            saveArrayList(arrayList, "pumps");
        }

        pumpAdapter adapter = new pumpAdapter(this, arrayList);
        adapter.setpumpAdapter(arrayList);
        gridview.setAdapter(adapter);
    }

    public void saveArrayList(ArrayList<String> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }


    /**
     * Returns null when the key was never written, because Gson gives null for a null JSON string.
     * Callers check for both null and an empty list.
     */
    public ArrayList<String> getArrayList(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

}
