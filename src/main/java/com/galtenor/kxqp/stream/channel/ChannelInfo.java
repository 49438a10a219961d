package com.galtenor.kxqp.stream.channel;

/**
 * 资讯流的一个频道（来自服务器的频道配置）。type 4 是短视频频道，其它是新闻频道；
 * category 为空时新闻由接口加载，否则是该频道 H5 页面的地址。
 */
public class ChannelInfo {
    private int type;
    private int id;
    private String title;
    private String category;

    public ChannelInfo(int type, int id, String title, String category) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.category = category;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }
}
