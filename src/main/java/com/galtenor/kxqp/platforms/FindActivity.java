package com.galtenor.kxqp.platforms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.PinyinHelper;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.ui.SearchGameListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the installed apps by name or pinyin initials. Choosing one goes back to the add page,
 * which runs its normal add flow (limits and checks included) for that package.
 */
public class FindActivity extends Activity {
    /** Extra carrying the chosen package back to AddGameActivity. */
    public static final String EXTRA_PKG = "search_pkg";

    private final List<GameInfo> allApps = new ArrayList<>();
    private final List<GameInfo> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_activity);
        input = (EditText) findViewById(R.id.find_input);
        ListView listView = (ListView) findViewById(R.id.find_list);
        emptyView = (TextView) findViewById(R.id.find_empty);
        findViewById(R.id.find_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameInfo info = results.get(position);
                Intent intent = new Intent(FindActivity.this, AddGameActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(EXTRA_PKG, info.pkg);
                startActivity(intent);
                finish();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        loadApps();
    }

    private void loadApps() {
        List<GameInfo> local = SearchGameListUtil.getLocalList();
        if (!local.isEmpty()) {
            allApps.addAll(local);
            filter(input.getText().toString());
            return;
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                SearchGameListUtil.loadLocalList(getApplicationContext());
                final List<GameInfo> loaded = new ArrayList<>(SearchGameListUtil.getLocalList());
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        allApps.clear();
                        allApps.addAll(loaded);
                        filter(input.getText().toString());
                    }
                });
            }
        });
    }

    /** A name containing the words, or whose pinyin initials start with them, matches. */
    private void filter(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        results.clear();
        List<String> labels = new ArrayList<>();
        if (!TextUtils.isEmpty(q)) {
            PinyinHelper pinyin = PinyinHelper.getInstance();
            for (GameInfo info : allApps) {
                String label = info.getLabel() == null ? "" : info.getLabel();
                String lower = label.toLowerCase(Locale.ROOT);
                if (lower.contains(q) || pinyin.toPinyin(lower).startsWith(q)) {
                    results.add(info);
                    labels.add(label);
                }
            }
        }
        adapter.clear();
        adapter.addAll(labels);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(!TextUtils.isEmpty(q) && results.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
