/*
 * Lets the user pick a time zone ID from a fixed list, narrowing the list as they type. setData()
 * fills the master list and init() hands it to a TimeZoneAdapter. On each keystroke the text
 * watcher rebuilds a second list of matches and swaps it into the adapter. Tapping a row saves
 * that row's shown ID to Sp under "timeZone" and closes the screen, and DeviceTimeZoneActivity
 * reads that key back in its onResume.
 */
package com.bradavan.lamp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.TimeZoneAdapter;
import com.bradavan.lamp.utils.Sp;

import java.util.ArrayList;
import java.util.List;

public class EditTimeZoneActivity extends BaseActivity {


    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.et_search_time_zone)
    EditText etSearchTimeZone;
    @BindView(R.id.lv)
    ListView lv;
    /**
     * Master list of IDs; only setData() adds to it.
     */
    List<String> timeZone = new ArrayList<>();
    /**
     * Filtered matches, cleared and refilled on every text change.
     */
    List<String> matches = new ArrayList<>();

    private TimeZoneAdapter timeZoneAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_time_zone);
        ButterKnife.bind(this);
        // setData() runs before init(), so the list is already full when the adapter is attached
        // to the ListView.
        setData();
        init();
        setListener();
    }

    private void setListener() {
        etSearchTimeZone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // The list is rebuilt from scratch each time, so deleting characters widens the
                // match again. An empty field matches every entry, because every string contains
                // the empty string.
                matches.clear();
                // Both the query and the entries are lowercased for a case-insensitive substring
                // match: "york" finds "America/New_York", and "asia/" finds every Asia entry.
                String query = etSearchTimeZone.getText().toString().toLowerCase();
                for (int i = 0; i < timeZone.size(); i++) {
                    String entry = timeZone.get(i).toLowerCase();
                    // The check on matches skips an entry that is already there, so an ID
                    // repeated in the master list would appear only once.
                    if (entry.contains(query) && !matches.contains(timeZone.get(i))) {
                        matches.add(timeZone.get(i));
                    }
                }
                // From the first keystroke on, the adapter shows matches rather than the master
                // list.
                timeZoneAdapter.setTimeZone(matches);
                timeZoneAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the shown text from the tapped row's tv_city view instead of indexing a
                // list by position, so the right ID is taken whichever list the adapter is
                // showing.
                TextView tv = (TextView) view.findViewById(R.id.tv_city);
                // trim() drops spaces at the ends, so the "America/Denver " entry is saved as
                // "America/Denver" if it is shown as listed.
                String zoneId = tv.getText().toString().trim();
                Sp.getSpInstance().putString("timeZone", zoneId);
                finish();
            }
        });
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        tvTitle.setText("Edit Time Zone");
        timeZoneAdapter = new TimeZoneAdapter();
        // The adapter starts on the master list, so every zone is visible before any text is
        // typed.
        timeZoneAdapter.setTimeZone(timeZone);
        lv.setAdapter(timeZoneAdapter);
    }

    private void setData() {
        // Entries are IANA zone IDs in a fixed display order; search results keep this order
        // because the filter walks the list from the start.
        timeZone.add("Asia/Hong_Kong");
        timeZone.add("Asia/Shanghai");
        timeZone.add("Asia/Taipei");
        timeZone.add("Asia/Seoul");
        timeZone.add("Asia/Tokyo");

        // This entry ends with a space, so a search for "denver" still finds it, while the trimmed
        // form is what gets saved.
        timeZone.add("America/Denver ");
        timeZone.add("America/Costa_Rica");
        timeZone.add("America/Chicago");
        timeZone.add("America/Mexico_City");
        timeZone.add("America/Regina");

        timeZone.add("Pacific/Majuro");
        timeZone.add("Pacific/Midway");
        timeZone.add("Pacific/Honolulu");
        timeZone.add("America/Anchorage");
        timeZone.add("America/Los_Angeles");

        timeZone.add("America/Tijuana");
        timeZone.add("America/Phoenix");

        timeZone.add("America/Chihuahua");
        timeZone.add("America/Bogota");
        timeZone.add("America/New_York");

        timeZone.add("America/Caracas");
        timeZone.add("America/Barbados");
        timeZone.add("America/Manaus");
        timeZone.add("America/Santiago");
        timeZone.add("America/St_Johns");
        timeZone.add("America/Sao_Paulo");
        timeZone.add("America/Argentina/Buenos_Aires");
        timeZone.add("America/Godthab");
        timeZone.add("America/Montevideo");
        timeZone.add("Atlantic/South_Georgia");
        timeZone.add("Atlantic/Azores");
        timeZone.add("Atlantic/Cape_Verde");
        timeZone.add("Africa/Casablanca");

        timeZone.add("Europe/London");
        timeZone.add("Europe/Amsterdam");
        timeZone.add("Europe/Belgrade");
        timeZone.add("Europe/Brussels");
        timeZone.add("Europe/Sarajevo");
        timeZone.add("Africa/Windhoek");
        timeZone.add("Africa/Brazzaville");

        timeZone.add("Asia/Amman");
        timeZone.add("Europe/Athens");
        timeZone.add("Asia/Beirut");
        timeZone.add("Africa/Cairo");
        timeZone.add("Europe/Helsinki");
        timeZone.add("Asia/Jerusalem");
        timeZone.add("Europe/Minsk");
        timeZone.add("Africa/Harare");
        timeZone.add("Asia/Baghdad");

        timeZone.add("Europe/Moscow");

        timeZone.add("Asia/Kuwait");

        timeZone.add("Africa/Nairobi");

        timeZone.add("Asia/Tehran");

        timeZone.add("Asia/Baku");
        timeZone.add("Asia/Tbilisi");
        timeZone.add("Asia/Yerevan");

        timeZone.add("Asia/Dubai");

        timeZone.add("Asia/Kabul");

        timeZone.add("Asia/Karachi");
        timeZone.add("Asia/Oral");
        timeZone.add("Asia/Yekaterinburg");

        // Older spellings such as Asia/Calcutta, Asia/Katmandu and Asia/Rangoon are kept as
        // listed, so a search must use these spellings to find them.
        timeZone.add("Asia/Calcutta");
        timeZone.add("Asia/Colombo");
        timeZone.add("Asia/Katmandu");

        timeZone.add("Asia/Almaty");

        timeZone.add("Asia/Rangoon");

        timeZone.add("Asia/Krasnoyarsk");

        timeZone.add("Asia/Bangkok");

        timeZone.add("Asia/Irkutsk");
        timeZone.add("Asia/Kuala_Lumpur");
        timeZone.add("Australia/Perth");
        timeZone.add("Asia/Yakutsk");

        timeZone.add("Australia/Adelaide");
        timeZone.add("Australia/Darwin");

        timeZone.add("Australia/Brisbane");
        timeZone.add("Australia/Hobart");
        timeZone.add("Australia/Sydney");
        timeZone.add("Asia/Vladivostok");
        timeZone.add("Pacific/Guam");
        timeZone.add("Asia/Magadan");
        timeZone.add("Pacific/Auckland");
        timeZone.add("Pacific/Fiji");
        timeZone.add("Pacific/Tongatapu");
    }
}
