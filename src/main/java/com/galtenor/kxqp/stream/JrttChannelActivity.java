package com.galtenor.kxqp.stream;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.stream.channel.ChannelInfo;
import com.galtenor.kxqp.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯频道页：列出资讯流的频道，标出进入时所在的频道（extra "currentItem"）。
 * 点选一个频道后把位置交给 StreamAdFragment.pendingPosition，返回时资讯流跳到该频道。
 */
public class JrttChannelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jrtt_channel);
        int currentItem = getIntent().getIntExtra("currentItem", 0);

        findViewById(R.id.iv_channel_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<String> titles = new ArrayList<>();
        List<ChannelInfo> channels = StreamAdFragment.channelList;
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                titles.add(channels.get(i).getTitle());
            }
        }
        ListView listView = findViewById(R.id.lv_channel);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, titles));
        if (currentItem >= 0 && currentItem < titles.size()) {
            listView.setItemChecked(currentItem, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StreamAdFragment.pendingPosition = position;
                finish();
            }
        });
    }
}
